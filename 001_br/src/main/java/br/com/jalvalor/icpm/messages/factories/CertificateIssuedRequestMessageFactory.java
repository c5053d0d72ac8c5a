/*
 * Builds a certificate-issued request message in either of two wire versions. getMessage copies
 * its arguments into instance fields and then calls the inherited createMessage with the minimum
 * version. buildDelegateMapping registers one creator for version 7 and one for version 8.
 * Whichever creator runs reads those fields to build a header and a CertificateIssuedRequestBody.
 * Because the fields hold the state of a single call, calls on one instance must not overlap.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

import java.util.Calendar;

public class CertificateIssuedRequestMessageFactory extends MessageFactory
{
    /**
     * Only the version 8 creator reads timeout, because the version 7 header constructor has no
     * parameter for it.
     */
    private String timeout;
    private int serverId;
    private long transactionId;
    private int certificateId;
    private String subjectDN;
    private String issuerDN;
    private String serial;
    private Calendar notBefore;
    private Calendar notAfter;
    private int asymmetricCipher;
    private byte[] certificate;

    /**
     * Every argument must be stored before createMessage runs, because the creators read fields
     * rather than parameters. icpmTransactionId is kept as transactionId, and the certificate
     * bytes are stored as the same array reference that was passed in.
     */
    public Message getMessage(int minVersionToCreate, int serverId, long icpmTransactionId, int certificateId, String subjectDN, String issuerDN,
                              String serial, Calendar notBefore, Calendar notAfter, int asymmetricCipher, byte[] certificate, String timeout)
    {
        this.serverId = serverId;
        this.transactionId = icpmTransactionId;

        this.certificateId = certificateId;
        this.subjectDN = subjectDN;
        this.issuerDN = issuerDN;
        this.serial = serial;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.asymmetricCipher = asymmetricCipher;
        this.certificate = certificate;

        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        // The keys 7 and 8 must match the version numbers that each creator writes as the first
        // header argument.
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The 11 here must stay equal to the 11 in the version 8 header, so both versions
            // describe the same kind of request.
            ServerHeader header = new ServerHeader(7, 11, 0, transactionId, serverId, null, false, false, false, null);
            return new IcpmMessage(
                    header,
                    new CertificateIssuedRequestBody(certificateId, subjectDN, issuerDN, serial, notBefore, notAfter, asymmetricCipher, certificate)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // These names are fully qualified because the imported v7 ServerHeader and IcpmMessage
            // already hold the simple names. The arguments are those of version 7 with timeout
            // added at the end.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 11, 0, transactionId, serverId, null, false, false, false, null, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new CertificateIssuedRequestBody(certificateId, subjectDN, issuerDN, serial, notBefore, notAfter, asymmetricCipher, certificate)
            );
        }
    };
}
