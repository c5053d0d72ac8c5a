package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;

import esec.security.GeneralSecurityException;
import esec.util.ResourceBundle;

/**
 * Interceptor implementation for validating server certificate.
 */
public class ValidateCertificateInterceptor extends AbstractValidateInterceptor {

    /**
     * Injected in the constructor; the RecordManager holds ServerRecord rows, which provide both
     * the issuer lookup and the saved subject.
     */
    private RecordManager recordManager;

    private ServerCache serverCache;

    // params to avoid encode/decode server header
    private IcpmCertificate certificate;

    /**
     * Set by validateCertificate and stored as-is by saveCertificate, so the saved certificate is
     * exactly the received bytes.
     */
    private byte[] certificateBytes;

    private ServerHeader header;

    /**
     * Constructor.
     */
    public ValidateCertificateInterceptor() {
        recordManager = CDI.inject(RecordManager.class);
        serverCache = CDI.inject(ServerCache.class);
    }

    /**
     * Check if the server certificate is valid, and if yes then save server
     * information to reuse it later.
     */
    @Override
    public void onMessage() {
        try {
            Log.trace(this, "Begin validating certificate...");
            header = (ServerHeader) chain.getMessage().getHeader();

            // A header without a certificate passes on with nothing checked or saved.
            if (header.getServerInfo().getCertificate() == null) {
                Log.trace(this, "There's no certificate to validate.");
            } else {
                // saveCertificate must follow validateCertificate: it reads certificate and
                // certificateBytes set there. It is reached only if validation did not throw, so a
                // certificate with a bad signature is never stored.
                validateCertificate();
                saveCertificate();
            }

            Log.trace(this, "End validating certificate.");
            chain.callNext();
        } catch (RecordWriteException e) {
            Log.error(this, "Error accessing database", e);
            chain.abort(new InternalErrorException(440, ResourceBundle.get("internal_error.message.database_error"), true, e));
        } catch (GeneralSecurityException e) {
            Log.error(this, "Certificate signature is invalid", e);
            chain.abort(new InternalErrorException(600, ResourceBundle.get("internal_error.message.invalid_server_certificate", certificate.getCommonName()), true, e));
        } catch (RecordReadException e) {
            // A missing issuer is reported like a bad signature, with the same code 600.
            Log.error(this, "Could not found issuer certificate", e);
            chain.abort(new InternalErrorException(600, ResourceBundle.get("internal_error.message.invalid_server_certificate", certificate.getCommonName()), true, e));
        }
    }

    /**
     * Validates only if the Server Certificate is signed correctly. Doesn't
     * perform CRL validation.
     * 
     * @throws RecordReadException
     *             If the issuer certificate could not be read
     * @throws GeneralSecurityException
     *             If certificates is not signed correctly
     */
    private void validateCertificate() throws GeneralSecurityException, RecordReadException {
        OctetString cert = header.getServerInfo().getCertificate();
        if (cert != null) {
            certificateBytes = cert.getValue();
            certificate = IcpmCertificate.decode(certificateBytes);

            // The issuer must already be stored locally, matched by issuer id and issuer
            // certificate serial. A certificate can only be checked against a server saved
            // earlier.
            ServerRecord issuerRecord = (ServerRecord) recordManager.query(ServerRecord.class).where(ServerRecord.SERVER_ID).eq(certificate.getIssuerId())
                    .where(ServerRecord.CERTIFICATE_ID).eq(certificate.getIssuerCertSerial()).singleResult();

            IcpmCertificate issuerCertificate = IcpmCertificate.decode(issuerRecord.getCertificate());

            // Only the signature under the stored issuer key is checked here.
            if (!certificate.verify(issuerCertificate.getPublicKey())) {
                throw new GeneralSecurityException("Certificate is not correctly signed");
            }
        }
    }

    /**
     * Save the ServerCertificate in the local database.
     * 
     * @throws RecordWriteException
     *             Error accessing the database
     */
    private void saveCertificate() throws RecordWriteException {
        // retrieving the record
        ServerRecord subjectRecord = (ServerRecord) recordManager.query(ServerRecord.class).where(ServerRecord.SERVER_ID).eq(certificate.getSubjectId()).uniqueResult();

        // creates a new if not found
        if (subjectRecord == null) {
            // First certificate seen for this subject id.
            subjectRecord = new ServerRecord();
        }

        // updating field values
        subjectRecord.setServerId(certificate.getSubjectId());
        // An existing record is overwritten, so a newer certificate replaces the older one for the
        // same server id.
        subjectRecord.setCertificateId(certificate.getSerial());
        subjectRecord.setCertificate(certificateBytes);
        subjectRecord.setHttpUri(certificate.getHttpUri());
        subjectRecord.setSmsUri(certificate.getSmsUri());
        subjectRecord.setName(certificate.getCommonName());
        // The cache is refreshed after saving so later pull calls see the new certificate and
        // URIs.
        recordManager.save(subjectRecord);

        // updating the cache object with the record retrieved from db
        serverCache.refresh();
    }

}
