// Stand-in for the MCC's import jobs and for the user's desktop (the web account) that starts
// them, which can't be had. The desktop makes real keys and has the stand-in's certificate
// authority (CertificateJobs) issue their certificates; it sends a key to the device under a
// transport code (types 33, 35), in a PKCS#12 file (types 39, 46), or asks the device to make one
// (type 45); it leaves a message for an import code that the device reads (types 38, 44); it
// personalizes a hardware token's card. The MCC checks what comes back: the signatures made with
// the imported keys, the proof of possession of a certificate (type 29), the PIN and the CSR of a
// pending registration, after which the device joins the account (type 49).
package standin;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.GenerateAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportCertificateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.PopMessageByCodeAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PopMessageByCodeRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.body.basic.FaultCode;
import br.com.jalvalor.icpm.messages.factories.AuthorizeAndImportRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.AutoRegistrationResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.CertificateIssuedRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.ImportPrivateKeyRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.PendingGenerateAndRegisterResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.PendingImportAndRegisterResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.TransferKeyRequestMessageFactory;

import esec.security.PublicKey;
import esec.util.LongTokenUtil;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * The MCC's side of the import jobs. The desktop starts them ({@link #importFromDesktop},
 * {@link #transferKey}, {@link #pendingGenerate}, {@link #pendingImport}); each job's message goes
 * to the device by its polling ({@link #queue}) or waits for an import code that the device reads
 * ({@link #leaveForCode}). {@link MccServer} hands the app's types 29, 34, 36, 38, 44, 47 and 48 to
 * {@link #answer}. Everything runs under the MccServer's lock, as its own answers do.
 */
public class ImportJobs {

    /** A job the desktop started for a user's account, with what the user is told at the desktop. */
    public static final class Job {
        public final long transactionId;
        /** The account, which a pending registration opens before any device joins it. */
        public final long userId;
        public final String alias;
        /** The certificates of the keys sent (or, for a pending generation, the one issued at the end). */
        public final List<CertificateJobs.Issued> certificates = new ArrayList<CertificateJobs.Issued>();
        /** Types 33 and 35: the code that the desktop shows, under which the key travels. */
        public String transportCode;
        /** Type 45: the PIN handed out for the registration. */
        public String pin;
        /** The import code the message waits for, once it waits for one. */
        public String code;
        Message message;
        /** Types 33 and 35: what the imported key signs. */
        byte[] statement;
        /** Types 39 and 46, and a token's card: the PKCS#12 file. */
        public byte[] pkcs12;
        /** The device that read the code (type 44), until it joins the account. */
        PublicKey device;

        Job(long transactionId, long userId, String alias) {
            this.transactionId = transactionId;
            this.userId = userId;
            this.alias = alias;
        }

        int type() {
            return message.getHeader().getType().getValue();
        }
    }

    private final MccServer mcc;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Job> jobs = new HashMap<Long, Job>();
    private final Map<Integer, Job> codes = new HashMap<Integer, Job>();

    ImportJobs(MccServer mcc) {
        this.mcc = mcc;
    }

    /**
     * Import from the desktop: a new RSA 2048 key whose certificate for subjectCn the CA issues to
     * userId, sent wrapped under a transport code (AES key wrap with a key derived from the code,
     * salted with the user's alias, as CryptoHelper does), together with a statement that the
     * imported key signs: type 33 (ImportPrivateKey, the statement signed as it is) or 35
     * (AuthorizeAndImport, its SHA-256 hash signed). The desktop shows the transport code: printed,
     * and in {@link Job#transportCode}.
     */
    public Job importFromDesktop(long userId, int type, String subjectCn) throws Exception {
        synchronized (mcc) {
            Job job = job(mcc.newTransactionId(), userId, mcc.alias(userId));
            KeyPair key = keyPair();
            CertificateJobs.Issued issued = issue(userId, subjectCn, key, job.transactionId, type);
            job.certificates.add(issued);
            job.transportCode = LongTokenUtil.toString(LongTokenUtil.generate());
            byte[] wrapped = CryptoHelper.encryptData(job.transportCode.toCharArray(), job.alias.getBytes(),
                    key.getPrivate().getEncoded());
            String statement = "I import the key of certificate " + issued.id + " (serial " + issued.serial() + ", "
                    + subjectCn + ", issued by " + CertificateJobs.CA_NAME + ") into the device of " + job.alias + ".";
            job.statement = statement.getBytes(StandardCharsets.UTF_8);
            Object[] parameters = new Object[] {statement};
            if (type == 33) {
                job.message = new ImportPrivateKeyRequestMessageFactory().getMessage(8, 0, job.transactionId, wrapped,
                        job.statement, TEMPLATE, parameters, RSA, mcc.timeout());
            } else {
                job.message = new AuthorizeAndImportRequestMessageFactory().getMessage(8, 0, job.transactionId, wrapped,
                        MessageDigest.getInstance("SHA-256").digest(job.statement), TEMPLATE,
                        parameters, new DataType(SHA256), RSA, mcc.timeout());
            }
            System.out.println("MCC stand-in: the desktop shows the transport code for certificate " + issued.id + ": "
                    + job.transportCode);
            return job;
        }
    }

    /**
     * Key transfer (type 39): a PKCS#12 file under password, holding a new RSA 2048 key for each
     * subject, each with its certificate from the CA, issued to userId.
     */
    public Job transferKey(long userId, String password, String... subjectCns) throws Exception {
        synchronized (mcc) {
            Job job = job(mcc.newTransactionId(), userId, mcc.alias(userId));
            job.pkcs12 = pkcs12(job, password.toCharArray(), subjectCns);
            job.message = new TransferKeyRequestMessageFactory().getMessage(8, 0, job.pkcs12, mcc.timeout());
            return job;
        }
    }

    /**
     * Pending generation and registration (type 45) for alias's account, opened now when there is
     * none: the device makes an RSA 2048 key for subjectCn; its registration needs the PIN handed
     * out as with a purchase (printed, and {@link Job#pin}).
     */
    public Job pendingGenerate(String alias, String subjectCn) throws Exception {
        synchronized (mcc) {
            Job job = job(mcc.newTransactionId(), mcc.account(alias), alias);
            job.pin = LongTokenUtil.toString(LongTokenUtil.generate());
            job.message = new PendingGenerateAndRegisterResponseMessageFactory().getMessage(8, 0, job.transactionId,
                    AsymmetricCipher.RSA2048, subjectCn, CertificateJobs.CA_NAME, null, mcc.timeout());
            System.out.println("MCC stand-in: PIN for " + alias + "'s new device: " + job.pin);
            return job;
        }
    }

    /**
     * Pending import and registration (type 46) for alias's account, opened now when there is
     * none: a PKCS#12 file under password with a new RSA 2048 key and its certificate for
     * subjectCn from the CA.
     */
    public Job pendingImport(String alias, String subjectCn, String password) throws Exception {
        synchronized (mcc) {
            Job job = job(mcc.newTransactionId(), mcc.account(alias), alias);
            job.pkcs12 = pkcs12(job, password.toCharArray(), subjectCn);
            job.message = new PendingImportAndRegisterResponseMessageFactory().getMessage(8, 0, job.transactionId,
                    job.pkcs12, null, mcc.timeout());
            return job;
        }
    }

    /**
     * A hardware token's card as the CA personalizes it for userId: a PKCS#12 ({@link Job#pkcs12})
     * under the token's PIN with a new RSA 2048 key and its certificate for subjectCn.
     */
    public Job tokenCard(long userId, String subjectCn, String pin) throws Exception {
        synchronized (mcc) {
            Job card = new Job(mcc.newTransactionId(), userId, mcc.alias(userId));
            card.pkcs12 = pkcs12(card, pin.toCharArray(), subjectCn);
            return card;
        }
    }

    /** Sends the job's message to the device by its polling. */
    public void queue(Job job) throws Exception {
        mcc.queue(job.userId, job.message);
    }

    /**
     * Leaves the job's message for an import code, which the desktop shows as a QR code and as
     * text (printed, and returned): the device that reads it gets the message (type 38 or 44).
     */
    public String leaveForCode(Job job) {
        synchronized (mcc) {
            int code;
            do {
                code = LongTokenUtil.generate();
            } while (codes.containsKey(code));
            codes.put(code, job);
            job.code = LongTokenUtil.toString(code);
            System.out.println("MCC stand-in: import code for " + job.alias + ": " + job.code);
            return job.code;
        }
    }

    /**
     * Answers the app's type 29, 34, 36, 38, 44, 47 or 48 from userId (-1 for a device that hasn't
     * joined an account, signed with deviceKey): a signed message, or an empty reply; a refusal is
     * a {@link FaultAnswer}.
     */
    byte[] answer(Message message, long userId, long transactionId, PublicKey deviceKey) throws Exception {
        int type = message.getHeader().getType().getValue();
        switch (type) {
        case 34:
        case 36: {
            Job job = jobs.get(transactionId);
            if (job == null || job.userId != userId || job.type() != type - 1) {
                throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
            }
            byte[] signature = type == 34 ? ((ImportPrivateKeyResponseBody) message.getBody()).getSignature().getValue()
                    : ((AuthorizeAndImportResponseBody) message.getBody()).getSignature().getValue();
            CertificateJobs.Issued issued = job.certificates.get(0);
            if (!verify(issued.certificate, type == 34 ? "NONEwithRSA" : "SHA256withRSA", job.statement, signature)) {
                System.out.println("MCC stand-in: the import isn't signed with the key of certificate " + issued.id);
                throw mcc.refusal(transactionId, type, FaultCode.SIGNATURE_INVALID);
            }
            jobs.remove(transactionId);
            System.out.println("MCC stand-in: certificate " + issued.id + "'s key is in the device of user " + userId);
            mcc.queue(userId, issuedRequest(transactionId, issued));
            return new byte[0];
        }
        case 29: {
            ImportCertificateRequestBody body = (ImportCertificateRequestBody) message.getBody();
            CertificateJobs.Issued issued = owned(userId, body.getCertificate().getValue(), transactionId, type);
            // The proof of possession: the user id signed (SHA-256, PKCS#1) with the certificate's key.
            if (!verify(issued.certificate, "SHA256withRSA", String.valueOf(userId).getBytes(StandardCharsets.UTF_8),
                    body.getOwnershipProof().getValue())) {
                System.out.println("MCC stand-in: no proof of possession of certificate " + issued.id);
                throw mcc.refusal(transactionId, type, FaultCode.SIGNATURE_INVALID);
            }
            System.out.println("MCC stand-in: certificate " + issued.id + " imported by user " + userId
                    + (body.getGeneratedInHardware().getValue() ? " from a hardware token" : ""));
            return mcc.signed(issuedRequest(0, issued));
        }
        case 38: {
            int code = ((PopMessageByCodeRequestBody) message.getBody()).getToken().getValue();
            Job job = codes.get(code);
            if (job == null || job.userId != userId) {
                throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
            }
            codes.remove(code);
            return mcc.signed(job.message);
        }
        case 44: {
            PopMessageByCodeAndRegisterRequestBody body = (PopMessageByCodeAndRegisterRequestBody) message.getBody();
            Job job = codes.get(LongTokenUtil.toInt(body.getQrCode().getValue()));
            if (job == null || (job.type() != 45 && job.type() != 46)) {
                throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
            }
            codes.remove(LongTokenUtil.toInt(job.code));
            job.device = deviceKey;
            return mcc.signed(job.message);
        }
        case 47: {
            GenerateAndRegisterRequestBody body = (GenerateAndRegisterRequestBody) message.getBody();
            Job job = jobs.get(transactionId);
            if (job == null || job.type() != 45 || job.device != deviceKey) {
                throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
            }
            if (!body.getPin().getValue().equals(String.valueOf(LongTokenUtil.toInt(job.pin)))) {
                System.out.println("MCC stand-in: wrong PIN for transaction " + transactionId);
                throw mcc.refusal(transactionId, type, FaultCode.PIN_WRONG);
            }
            CertificateJobs.Issued issued = mcc.certificates.issue(job.userId, body.getCsr().getValue(), transactionId, type);
            job.certificates.add(issued);
            return register(job, body.getRegistrationDetails().getRandomPassword().getValue(), issued, transactionId);
        }
        case 48: {
            ImportAndRegisterRequestBody body = (ImportAndRegisterRequestBody) message.getBody();
            Job job = null;
            for (Job each : jobs.values()) {
                if (each.type() == 46 && each.device == deviceKey) {
                    job = each;
                }
            }
            if (job == null) {
                throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
            }
            CertificateJobs.Issued issued = owned(job.userId, body.getCertificate().getValue(), transactionId, type);
            // The proof of possession: a CSR for the certificate's key, signed with it.
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(body.getOwnershipProof().getValue());
            if (!Arrays.equals(csr.getSubjectPublicKeyInfo().getEncoded(), issued.certificate.getPublicKey().getEncoded())
                    || !csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
                System.out.println("MCC stand-in: no proof of possession of certificate " + issued.id);
                throw mcc.refusal(transactionId, type, FaultCode.KEY_MISMATCH);
            }
            return register(job, body.getRegistrationDetails().getRandomPassword().getValue(), issued, 0);
        }
        default:
            return new byte[0];
        }
    }

    /**
     * The device joins the job's account (type 49, with the certificate's id); the certificate
     * follows by its polling (type 11, for the transaction, or by its id when that is 0).
     */
    private byte[] register(Job job, String password, CertificateJobs.Issued issued, long transactionId) throws Exception {
        jobs.remove(job.transactionId);
        mcc.bind(job.alias, job.device, password);
        System.out.println("MCC stand-in: a new device joins " + job.alias + "'s account (user " + job.userId + ")");
        mcc.queue(job.userId, issuedRequest(transactionId, issued));
        return mcc.signed(new AutoRegistrationResponseMessageFactory().getMessage(8, 0, transactionId, job.userId,
                job.alias, issued.id, null, mcc.timeout()));
    }

    /** The certificate (DER) that the CA issued to userId and that is still valid; else a refusal. */
    private CertificateJobs.Issued owned(long userId, byte[] encoded, long transactionId, int type) throws Exception {
        X509Certificate certificate;
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception e) {
            throw mcc.refusal(transactionId, type, FaultCode.CERTIFICATE_MALFORMED);
        }
        for (CertificateJobs.Issued issued : mcc.certificates.issuedTo(userId)) {
            if (issued.certificate.equals(certificate)) {
                if (!CertificateJobs.VALID.equals(issued.status)) {
                    throw mcc.refusal(transactionId, type, FaultCode.CERTIFICATE_REVOKED);
                }
                return issued;
            }
        }
        System.out.println("MCC stand-in: " + certificate.getSubjectX500Principal() + " isn't a certificate of user " + userId);
        throw mcc.refusal(transactionId, type, FaultCode.CERTIFICATE_NOT_TRUSTED);
    }

    /** Type 11 for the certificate: its id, names, serial, validity and DER. */
    private Message issuedRequest(long transactionId, CertificateJobs.Issued issued) throws Exception {
        X509Certificate x509 = issued.certificate;
        return new CertificateIssuedRequestMessageFactory().getMessage(8, 0, transactionId, issued.id,
                CertificateJobs.commonName(x509), CertificateJobs.CA_NAME, issued.serial(),
                CertificateJobs.calendar(x509.getNotBefore()), CertificateJobs.calendar(x509.getNotAfter()),
                AsymmetricCipher.RSA2048, x509.getEncoded(), mcc.timeout());
    }

    private Job job(long transactionId, long userId, String alias) {
        Job job = new Job(transactionId, userId, alias);
        jobs.put(transactionId, job);
        return job;
    }

    /** A PKCS#12 under password with a new key and its certificate for each subject, issued to the job's user. */
    private byte[] pkcs12(Job job, char[] password, String... subjectCns) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        for (String subjectCn : subjectCns) {
            KeyPair key = keyPair();
            CertificateJobs.Issued issued = issue(job.userId, subjectCn, key, job.transactionId, 0);
            job.certificates.add(issued);
            store.setKeyEntry(subjectCn, key.getPrivate(), password, new Certificate[] {issued.certificate});
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password);
        return out.toByteArray();
    }

    private KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }

    /** The CA's certificate for key, from the desktop's PKCS#10 request for subjectCn. */
    private CertificateJobs.Issued issue(long userId, String subjectCn, KeyPair key, long transactionId, int type) throws Exception {
        byte[] csr = new JcaPKCS10CertificationRequestBuilder(new X500Principal("CN=" + subjectCn), key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
        return mcc.certificates.issue(userId, csr, transactionId, type);
    }

    private static boolean verify(X509Certificate certificate, String algorithm, byte[] data, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(certificate.getPublicKey());
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** Template 0, which every app holds, shows its first parameter: the statement. */
    private static final int TEMPLATE = 0;

    /** AuthAlgorithm 2: RSA, as the app reads it. */
    private static final int RSA = 2;

    /** DataType 0: the data is a SHA-256 hash. */
    private static final int SHA256 = 0;
}
