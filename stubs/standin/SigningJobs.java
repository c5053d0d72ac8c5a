// Stand-in for the MCC's signing jobs, which can't be had: on behalf of an application provider it
// asks the app to sign a document (type 5, its full content served by hash over HTTPS for a complex
// document), a desktop log-in (type 31) and a batch of documents (type 40), and verifies each
// signature that comes back (types 6, 32, 41) with the certificate its certificate authority
// issued; it asks for the PIN of a key held in its HSM (type 42) and checks the answer (type 43);
// and it pairs a computer with the code the desktop shows (type 30).
package standin;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeComputerRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.BatchSignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.HsmPinResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.SignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureRequestDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureResponseDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureResponseDetails;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureSuccessResponseDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.body.basic.FaultCode;
import br.com.jalvalor.icpm.messages.factories.AuthorizeRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.BatchSignatureRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.HsmPinRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.SignatureRequestMessageFactory;

import com.sun.net.httpserver.HttpExchange;

import esec.util.NormalTokenUtil;
import esec.util.encoders.Hex;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The MCC's side of the signing jobs. The MCC starts them ({@link #signDocument},
 * {@link #authorizeDesktop}, {@link #signBatch}, {@link #requestHsmPin}; a desktop that asks to be
 * paired, {@link #pairComputer}); {@link MccServer} hands the app's types 6, 30, 32, 41 and 43 to
 * {@link #answer} and GET /restful/mobile/document/download/hash/{hex} to {@link #download}.
 * Everything runs under the MccServer's lock, as its own answers do.
 */
public class SigningJobs {

    /** A job waits for the app's answer. */
    public static final String WAITING = "waiting";
    /** Every signature the app sent verified with the job's certificate. */
    public static final String SIGNED = "signed";
    /** The app sent the HSM key's PIN. */
    public static final String UNLOCKED = "unlocked";

    /**
     * A document to sign: its content, shown as a template whose "\xN" the parameters replace; with
     * a media type it is complex, its content served for download.
     */
    public static final class Document {
        public final byte[] content;
        public final String contentType;
        final String templateText;
        final Object[] templateParams;

        /** contentType null: a simple document, shown by its template only. */
        public Document(byte[] content, String contentType, String template, Object... templateParams) {
            this.content = content;
            this.contentType = contentType;
            this.templateText = template;
            this.templateParams = templateParams;
        }
    }

    /** A signing job, with the certificate that signs. */
    private static final class Job extends MccServer.Job {
        /** What is signed, by the document's id (one for a single document or log-in). */
        final Map<Long, byte[]> signed = new LinkedHashMap<Long, byte[]>();
        String status = WAITING;
        /** The ids of the documents whose signatures verified. */
        final List<Long> verified = new ArrayList<Long>();
    }

    private final MccServer mcc;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Job> jobs = new HashMap<Long, Job>();
    /** Complex documents, by the hexadecimal SHA-256 of their content. */
    private final Map<String, Document> documents = new HashMap<String, Document>();
    /** Templates made known to the app (type 8), by their text. */
    private final Map<String, Integer> templates = new HashMap<String, Integer>();
    private int lastTemplateId = 20;
    /** The PIN of each user's key in the HSM. */
    private final Map<Long, Integer> hsmPins = new HashMap<Long, Integer>();
    /** Pairing codes that desktops show, by user, and the codes of paired computers. */
    private final Map<Long, List<Integer>> pairing = new HashMap<Long, List<Integer>>();
    private final List<Integer> paired = new ArrayList<Integer>();

    SigningJobs(MccServer mcc) {
        this.mcc = mcc;
    }

    /**
     * Queues a type 5 asking userId to sign document with certificate id certificateId: its SHA-256
     * hash, its template and parameters; a complex one is served for download. Returns the
     * transaction id.
     */
    public long signDocument(long userId, int certificateId, String apName, Document document) throws Exception {
        synchronized (mcc) {
            long transactionId = mcc.newTransactionId();
            Job job = Job.keep(jobs, transactionId, new Job(), userId, certificateId);
            job.signed.put(transactionId, document.content);
            boolean complex = document.contentType != null;
            if (complex) {
                documents.put(Hex.encodeToString(sha256(document.content)), document);
            }
            mcc.queue(userId, new SignatureRequestMessageFactory().getMessage(8, 0, transactionId, false, false, false,
                    0, complex, apName, sha256(document.content), certificateId, template(document.templateText),
                    document.templateParams, null, null, new DataType(0), mcc.timeout()));
            return transactionId;
        }
    }

    /**
     * Queues a type 31 asking userId to sign a desktop log-in (a fresh random challenge) with
     * certificate id certificateId, shown as template. Returns the transaction id.
     */
    public long authorizeDesktop(long userId, int certificateId, String template, Object... templateParams) throws Exception {
        synchronized (mcc) {
            long transactionId = mcc.newTransactionId();
            Job job = Job.keep(jobs, transactionId, new Job(), userId, certificateId);
            byte[] challenge = new byte[32];
            random.nextBytes(challenge);
            job.signed.put(transactionId, challenge);
            mcc.queue(userId, new AuthorizeRequestMessageFactory().getMessage(8, 0, transactionId, sha256(challenge),
                    certificateId, template(template), templateParams, new DataType(0), mcc.timeout()));
            return transactionId;
        }
    }

    /**
     * Queues a type 40 asking userId to sign the documents with certificate id certificateId; the
     * batch screen shows templateParams' first and each document by its own template. Each
     * document's content is served for download. Returns the transaction id.
     */
    public long signBatch(long userId, int certificateId, String apName, String template, Object[] templateParams,
            List<Document> batch) throws Exception {
        synchronized (mcc) {
            long transactionId = mcc.newTransactionId();
            Job job = Job.keep(jobs, transactionId, new Job(), userId, certificateId);
            Vector<BatchSignatureRequestDetail> details = new Vector<BatchSignatureRequestDetail>();
            for (Document document : batch) {
                long id = mcc.newTransactionId();
                job.signed.put(id, document.content);
                documents.put(Hex.encodeToString(sha256(document.content)), document);
                details.add(new BatchSignatureRequestDetail(id, true, sha256(document.content),
                        template(document.templateText), document.templateParams, new DataType(0)));
            }
            mcc.queue(userId, new BatchSignatureRequestMessageFactory().getMessage(8, 0, null, transactionId, false,
                    false, false, null, 0, apName, certificateId, template(template), templateParams, details,
                    mcc.timeout()));
            return transactionId;
        }
    }

    /**
     * The PIN of userId's key in the HSM, made with the key on first use and handed out as with a
     * purchase (printed).
     */
    public String hsmPin(long userId) {
        synchronized (mcc) {
            if (!hsmPins.containsKey(userId)) {
                hsmPins.put(userId, NormalTokenUtil.generate());
                System.out.println("MCC stand-in: PIN of user " + userId + "'s HSM key: "
                        + NormalTokenUtil.toString(hsmPins.get(userId)));
            }
            return NormalTokenUtil.toString(hsmPins.get(userId));
        }
    }

    /** Queues a type 42 asking userId for the PIN of the HSM key, shown as template. Returns the transaction id. */
    public long requestHsmPin(long userId, String apName, String template, Object... templateParams) throws Exception {
        synchronized (mcc) {
            hsmPin(userId);
            long transactionId = mcc.newTransactionId();
            Job.keep(jobs, transactionId, new Job(), userId, 0);
            mcc.queue(userId, new HsmPinRequestMessageFactory().getMessage(8, 0, transactionId, apName, template(template),
                    templateParams, mcc.timeout()));
            return transactionId;
        }
    }

    /** A desktop asks to be paired with userId's phone: the pairing code it shows (printed). */
    public String pairComputer(long userId) {
        synchronized (mcc) {
            int code = NormalTokenUtil.generate();
            if (!pairing.containsKey(userId)) {
                pairing.put(userId, new ArrayList<Integer>());
            }
            pairing.get(userId).add(code);
            System.out.println("MCC stand-in: the desktop shows the pairing code " + NormalTokenUtil.toString(code));
            return NormalTokenUtil.toString(code);
        }
    }

    /** Whether the computer that showed code is paired. */
    public boolean paired(String code) {
        synchronized (mcc) {
            return paired.contains(NormalTokenUtil.toInt(code));
        }
    }

    /** The job's status: {@link #WAITING}, {@link #SIGNED} or {@link #UNLOCKED}. */
    public String status(long transactionId) {
        synchronized (mcc) {
            return jobs.get(transactionId).status;
        }
    }

    /** Batch: the ids of the documents whose signatures verified, in the batch's order. */
    public List<Long> verified(long transactionId) {
        synchronized (mcc) {
            return new ArrayList<Long>(jobs.get(transactionId).verified);
        }
    }

    /** The id of the template with that text, made known to the app (type 7) on first use. */
    private int template(String text) {
        if (!templates.containsKey(text)) {
            templates.put(text, ++lastTemplateId);
            mcc.addTemplate(lastTemplateId, text);
        }
        return templates.get(text);
    }

    private static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * Answers the app's type 6, 30, 32, 41 or 43 from userId: an empty reply; a refusal is a
     * {@link FaultAnswer}.
     */
    byte[] answer(Message message, long userId, long transactionId) throws Exception {
        int type = message.getHeader().getType().getValue();
        if (type == 30) {
            return pair(((AuthorizeComputerRequestBody) message.getBody()).getToken().getValue(), userId, transactionId);
        }
        Job job = jobs.get(transactionId);
        if (job == null || job.userId != userId || !WAITING.equals(job.status)) {
            throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
        }
        switch (type) {
        case 6:
            verify(job, transactionId, ((SignatureResponseBody) message.getBody()).getSignature().getValue(), transactionId, type);
            break;
        case 32:
            verify(job, transactionId, ((AuthorizeResponseBody) message.getBody()).getSignature().getValue(), transactionId, type);
            break;
        case 41:
            BatchSignatureResponseDetails signatures = ((BatchSignatureResponseBody) message.getBody()).getSignatures();
            for (int i = 0; i < signatures.size(); i++) {
                MessagePart detail = ((BatchSignatureResponseDetail) signatures.get(i)).getValue();
                // A document the user rejected comes back as a failure (400), without a signature.
                if (detail instanceof BatchSignatureSuccessResponseDetail) {
                    BatchSignatureSuccessResponseDetail success = (BatchSignatureSuccessResponseDetail) detail;
                    verify(job, success.getId().getLong(), success.getSignature().getValue(), transactionId, type);
                }
            }
            break;
        case 43: {
            String pin = ((HsmPinResponseBody) message.getBody()).getHsmPin().getValue();
            if (!NormalTokenUtil.verify(pin) || NormalTokenUtil.toInt(pin) != hsmPins.get(userId)) {
                System.out.println("MCC stand-in: wrong HSM PIN for transaction " + transactionId);
                throw mcc.refusal(transactionId, type, FaultCode.TOKEN_WRONG);
            }
            job.status = UNLOCKED;
            System.out.println("MCC stand-in: HSM key of user " + userId + " unlocked (transaction " + transactionId + ")");
            return new byte[0];
        }
        default:
            return new byte[0];
        }
        job.status = SIGNED;
        System.out.println("MCC stand-in: transaction " + transactionId + " signed with certificate " + job.certificateId);
        return new byte[0];
    }

    /** Checks the signature of the job's document id; a signature that doesn't verify refuses the whole answer. */
    private void verify(Job job, long documentId, byte[] signature, long transactionId, int type) throws Exception {
        byte[] document = job.signed.get(documentId);
        if (document == null || !mcc.certificates.verify(job.certificateId, document, signature)) {
            System.out.println("MCC stand-in: document " + documentId + " isn't signed with certificate " + job.certificateId);
            throw mcc.refusal(transactionId, type, FaultCode.SIGNATURE_INVALID);
        }
        job.verified.add(documentId);
    }

    /** Type 30: pairs the computer that shows code with userId, who must hold a valid certificate. */
    private byte[] pair(int code, long userId, long transactionId) throws Exception {
        boolean certified = false;
        for (CertificateJobs.Issued issued : mcc.certificates.issuedTo(userId)) {
            certified |= CertificateJobs.VALID.equals(issued.status);
        }
        if (!certified) {
            throw mcc.refusal(transactionId, 30, FaultCode.CERTIFICATE_NOT_FOUND);
        }
        List<Integer> codes = pairing.get(userId);
        if (codes == null || !codes.remove(Integer.valueOf(code))) {
            System.out.println("MCC stand-in: no desktop shows the pairing code " + NormalTokenUtil.toString(code));
            throw mcc.refusal(transactionId, 30, FaultCode.TOKEN_WRONG);
        }
        paired.add(code);
        System.out.println("MCC stand-in: computer paired with user " + userId);
        return new byte[0];
    }

    /** GET /restful/mobile/document/download/hash/{hex}: the complex document with that hash. */
    void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Document document;
        synchronized (mcc) {
            document = documents.get(path.substring(path.lastIndexOf('/') + 1));
        }
        MccServer.networkDelay();
        if (document == null) {
            MccServer.reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", document.contentType);
        MccServer.reply(exchange, 200, document.content);
    }
}
