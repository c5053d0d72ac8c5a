/*
 * Builds a certificate-renewed request in version 7 or version 8 form. getMessage stores its
 * arguments in fields and calls the inherited createMessage with the minimum version. The two
 * creators registered in buildDelegateMapping read those fields, so the fields must be set first.
 * Both versions carry an identical CertificateRenewedRequestBody and differ only in their header
 * class, which gains a timeout in version 8.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.CertificateRenewedRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

import java.util.Calendar;

public class CertificateRenewedRequestMessageFactory extends MessageFactory
{
    /**
     * This is read only when the version 8 creator runs. A version 7 message drops it.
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
    /**
     * Passed unchanged to the body as its last argument in both versions.
     */
    private int oldCertificateIdRevoked;

    /**
     * Each call overwrites all the fields, so a message always reflects the most recent call on
     * this instance. Overlapping calls on one instance would mix their values.
     */
    public Message getMessage(int minVersionToCreate, int serverId, long icpmTransactionId, int certificateId, String subjectDN, String issuerDN, String serial, Calendar notBefore, Calendar notAfter, int oldCertificateIdRevoked, String timeout)
    {
        this.serverId = serverId;
        this.transactionId = icpmTransactionId;

        this.certificateId = certificateId;
        this.subjectDN = subjectDN;
        this.issuerDN = issuerDN;
        this.serial = serial;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.oldCertificateIdRevoked = oldCertificateIdRevoked;

        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        // Version numbers map to creators here, and the key must agree with the version that each
        // creator puts in its header.
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The header's second value is 15 in both creators. The transaction id and server id
            // come from the fields set in getMessage.
            ServerHeader header = new ServerHeader(7, 15, 0, transactionId, serverId, null, false, false, false, null);
            return new IcpmMessage(
                    header,
                    new CertificateRenewedRequestBody(certificateId, subjectDN, issuerDN, serial, notBefore, notAfter, oldCertificateIdRevoked)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // Qualified names avoid the clash with the imported v7 types of the same simple names.
            // The trailing timeout is the one extra header argument in version 8.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 15, 0, transactionId, serverId, null, false, false, false, null, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new CertificateRenewedRequestBody(certificateId, subjectDN, issuerDN, serial, notBefore, notAfter, oldCertificateIdRevoked)
            );
        }
    };
}
