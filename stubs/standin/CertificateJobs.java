// Stand-in for the MCC's certificate jobs and the certificate authority behind them, which can't
// be had: it asks the app for a key pair (type 9) with a PIN handed out as with a purchase, checks
// the PIN and issues a real X.509 certificate from the app's PKCS#10 request with Bouncy Castle's
// bcpkix (type 11), renews a certificate (types 13, 15) once the new request's signature with the
// old key verifies, and revokes one (types 18, 20) once the app has signed the revocation
// statement with its key. It keeps every certificate it issued, with its owner and status, so
// later jobs can verify the signatures made with the matching keys.
package standin;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRevocationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.PublicKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.RenewCertificateResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.RevocationRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.body.basic.FaultCode;
import br.com.jalvalor.icpm.messages.entities.body.basic.RevocationMode;
import br.com.jalvalor.icpm.messages.factories.CertificateIssuedRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.CertificateRenewedRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.ConfirmRevocationResponseMessageFactory;
import br.com.jalvalor.icpm.messages.factories.PublicKeyRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.RenewCertificateRequestMessageFactory;
import br.com.jalvalor.icpm.messages.factories.RevocationResponseMessageFactory;

import esec.util.NormalTokenUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MCC's side of the certificate jobs. The MCC starts them: {@link #requestCertificate} (type
 * 9) and {@link #renew} (type 13); the app starts a revocation (type 17). {@link MccServer} hands
 * the app's types 10, 12, 14, 17 and 19 to {@link #answer}. Everything runs under the MccServer's
 * lock, as its own answers do.
 */
public class CertificateJobs {

    /** The certificate authority's name, the issuer of every certificate here. */
    public static final String CA_NAME = "AC MCC Stand-in";

    /** Each certificate is valid for this long from its issue. */
    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    /** Template 0, which every app holds, shows its first parameter: the revocation statement. */
    private static final int STATEMENT_TEMPLATE = 0;

    /** A certificate the CA issued: its id in the protocol, its owner and its status. */
    public static final class Issued {
        public final int id;
        public final long userId;
        public final X509Certificate certificate;
        /** {@link #VALID}, {@link #REPLACED} (renewed) or {@link #REVOKED}. */
        public String status = VALID;

        Issued(int id, long userId, X509Certificate certificate) {
            this.id = id;
            this.userId = userId;
            this.certificate = certificate;
        }

        /** The serial as the app shows it (hexadecimal). */
        public String serial() {
            return certificate.getSerialNumber().toString(16);
        }
    }

    public static final String VALID = "valid";
    public static final String REPLACED = "replaced";
    public static final String REVOKED = "revoked";

    /** A certificate job; renewal and revocation concern a certificate. */
    private static final class Job extends MccServer.Job {
        /** Request: the PIN handed out. */
        int pin;
        /** Revocation: the statement the app signs. */
        byte[] statement;
    }

    private final MccServer mcc;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKey;
    private final X500Name caName = new X500Name("CN=" + CA_NAME);
    private final Map<Long, Job> jobs = new HashMap<Long, Job>();
    private final List<Issued> issued = new ArrayList<Issued>();
    private int lastCertificateId = 100;

    CertificateJobs(MccServer mcc) {
        this.mcc = mcc;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256, random);
            caKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Queues a type 9 PublicKeyRequest for userId: an RSA 2048 key pair and a certificate for
     * subjectCn. The PIN is handed out as with a purchase: printed, and {@link #pin} returns it.
     * Returns the transaction id.
     */
    public long requestCertificate(long userId, String subjectCn) throws Exception {
        synchronized (mcc) {
            long transactionId = mcc.newTransactionId();
            Job job = Job.keep(jobs, transactionId, new Job(), userId, 0);
            job.pin = NormalTokenUtil.generate();
            System.out.println("MCC stand-in: PIN for " + subjectCn + "'s certificate (transaction " + transactionId
                    + "): " + NormalTokenUtil.toString(job.pin));
            mcc.queue(userId, new PublicKeyRequestMessageFactory().getMessage(8, 0, transactionId,
                    AsymmetricCipher.RSA2048, subjectCn, CA_NAME, null, mcc.timeout()));
            return transactionId;
        }
    }

    /** The PIN handed out for the request of that transaction. */
    public String pin(long transactionId) {
        synchronized (mcc) {
            return NormalTokenUtil.toString(jobs.get(transactionId).pin);
        }
    }

    /** Withdraws the request of that transaction, as the MCC does with one cancelled at its end. */
    public void withdraw(long transactionId) {
        synchronized (mcc) {
            jobs.remove(transactionId);
        }
    }

    /** Queues a type 13 asking the owner of certificate id to renew it; returns the transaction id. */
    public long renew(int certificateId) throws Exception {
        synchronized (mcc) {
            Issued old = certificate(certificateId);
            long transactionId = mcc.newTransactionId();
            Job.keep(jobs, transactionId, new Job(), old.userId, certificateId);
            mcc.queue(old.userId, new RenewCertificateRequestMessageFactory().getMessage(8, 0, transactionId,
                    certificateId, mcc.timeout()));
            return transactionId;
        }
    }

    /** The certificates issued to userId, oldest first. */
    public List<Issued> issuedTo(long userId) {
        synchronized (mcc) {
            List<Issued> owned = new ArrayList<Issued>();
            for (Issued each : issued) {
                if (each.userId == userId) {
                    owned.add(each);
                }
            }
            return owned;
        }
    }

    /** The certificate with that id, or null. */
    public Issued certificate(int certificateId) {
        synchronized (mcc) {
            for (Issued each : issued) {
                if (each.id == certificateId) {
                    return each;
                }
            }
            return null;
        }
    }

    /** Whether signature is a SHA256withRSA signature of data by the key of certificate id. */
    public boolean verify(int certificateId, byte[] data, byte[] signature) {
        Issued signer = certificate(certificateId);
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(signer.certificate.getPublicKey());
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers the app's type 10, 12, 14, 17 or 19 from userId: an empty reply, the next message
     * being queued; a refusal is a {@link FaultAnswer}.
     */
    byte[] answer(Message message, long userId, long transactionId) throws Exception {
        int type = message.getHeader().getType().getValue();
        Job job = jobs.get(transactionId);
        if (type != 17 && type != 12 && (job == null || job.userId != userId)) {
            throw mcc.refusal(transactionId, type, FaultCode.MESSAGE_NOT_FOUND);
        }
        switch (type) {
        case 10: {
            PublicKeyResponseBody body = (PublicKeyResponseBody) message.getBody();
            if (body.getPin().getValue() != job.pin) {
                System.out.println("MCC stand-in: wrong PIN for transaction " + transactionId);
                throw mcc.refusal(transactionId, type, FaultCode.PIN_WRONG);
            }
            Issued certificate = issue(userId, body.getCsr().getValue(), transactionId, type);
            jobs.remove(transactionId);
            X509Certificate x509 = certificate.certificate;
            mcc.queue(userId, new CertificateIssuedRequestMessageFactory().getMessage(8, 0, transactionId, certificate.id,
                    commonName(x509), CA_NAME, certificate.serial(), calendar(x509.getNotBefore()),
                    calendar(x509.getNotAfter()), AsymmetricCipher.RSA2048, x509.getEncoded(), mcc.timeout()));
            return new byte[0];
        }
        case 12:
            // The app has stored the certificate: nothing more to do.
            System.out.println("MCC stand-in: certificate "
                    + ((CertificateIssuedResponseBody) message.getBody()).getCertificateId().getValue() + " delivered");
            return new byte[0];
        case 14: {
            RenewCertificateResponseBody body = (RenewCertificateResponseBody) message.getBody();
            byte[] csr = body.getCsr().getValue();
            if (!verify(job.certificateId, csr, body.getSignature().getValue())) {
                System.out.println("MCC stand-in: the renewal request isn't signed with certificate " + job.certificateId);
                throw mcc.refusal(transactionId, type, FaultCode.SIGNATURE_INVALID);
            }
            Issued renewed = issue(userId, csr, transactionId, type);
            certificate(job.certificateId).status = REPLACED;
            jobs.remove(transactionId);
            X509Certificate x509 = renewed.certificate;
            mcc.queue(userId, new CertificateRenewedRequestMessageFactory().getMessage(8, 0, transactionId, renewed.id,
                    commonName(x509), CA_NAME, renewed.serial(), calendar(x509.getNotBefore()),
                    calendar(x509.getNotAfter()), job.certificateId, mcc.timeout()));
            return new byte[0];
        }
        case 17: {
            int certificateId = ((RevocationRequestBody) message.getBody()).getCertificateId().getValue();
            Issued certificate = certificate(certificateId);
            if (certificate == null || certificate.userId != userId || !VALID.equals(certificate.status)) {
                throw mcc.refusal(transactionId, type, FaultCode.CERTIFICATE_CANT_REVOKE);
            }
            long revocation = mcc.newTransactionId();
            Job revoking = Job.keep(jobs, revocation, new Job(), userId, certificateId);
            String statement = "I ask that certificate " + certificateId + " (serial " + certificate.serial() + ", "
                    + commonName(certificate.certificate) + ", issued by " + CA_NAME + ") be revoked.";
            revoking.statement = statement.getBytes(StandardCharsets.UTF_8);
            mcc.queue(userId, new RevocationResponseMessageFactory().getMessage(8, 0, revocation,
                    MessageDigest.getInstance("SHA-256").digest(revoking.statement), certificateId,
                    STATEMENT_TEMPLATE, new Object[] {statement}, mcc.timeout()));
            return new byte[0];
        }
        case 19: {
            byte[] signature = ((ConfirmRevocationRequestBody) message.getBody()).getSignature().getValue();
            if (!verify(job.certificateId, job.statement, signature)) {
                System.out.println("MCC stand-in: the revocation isn't signed with certificate " + job.certificateId);
                throw mcc.refusal(transactionId, type, FaultCode.SIGNATURE_INVALID);
            }
            certificate(job.certificateId).status = REVOKED;
            jobs.remove(transactionId);
            mcc.queue(userId, new ConfirmRevocationResponseMessageFactory().getMessage(8, 0, transactionId,
                    RevocationMode.MOBILE_REVOCATION, job.certificateId, mcc.timeout()));
            return new byte[0];
        }
        default:
            return new byte[0];
        }
    }

    /** Issues a certificate to userId from the PKCS#10 request csr, whose signature must verify. */
    Issued issue(long userId, byte[] csr, long transactionId, int type) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
        if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo()))) {
            throw mcc.refusal(transactionId, type, FaultCode.CSR_INVALID);
        }
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, new BigInteger(63, random).add(BigInteger.ONE),
                new Date(now - 60000L), new Date(now + VALIDITY_MILLIS), request.getSubject(),
                request.getSubjectPublicKeyInfo());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(caKey.getPrivate())));
        Issued made = new Issued(++lastCertificateId, userId, certificate);
        issued.add(made);
        System.out.println("MCC stand-in: issued certificate " + made.id + " to user " + userId + ": "
                + certificate.getSubjectX500Principal() + ", serial " + made.serial());
        return made;
    }

    static String commonName(X509Certificate certificate) {
        X500Name subject = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
        return IETFUtils.valueToString(subject.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
