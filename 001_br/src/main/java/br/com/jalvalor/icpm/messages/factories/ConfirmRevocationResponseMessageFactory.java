/*
 * Builds a confirm-revocation response in version 7 or version 8 form. getMessage saves the
 * revocation mode, certificate id, ids and timeout in fields, then calls the inherited
 * createMessage. The creator registered for the chosen version reads those fields into a header
 * and a ConfirmRevocationResponseBody.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ConfirmRevocationResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class ConfirmRevocationResponseMessageFactory extends MessageFactory
{
    private String timeout;
    private int serverId;
    private long transactionId;
    private int revocationMode;
    private int certificateId;

    /**
     * The parameters come in the order revocationMode then certificateId, but the body constructor
     * takes certificateId first. Both creators swap the order, so keep them in step if the order
     * changes.
     */
    public Message getMessage(int minVersionToCreate, int serverId, long icpmTransactionId, int revocationMode, int certificateId, String timeout)
    {
        this.serverId = serverId;
        this.transactionId = icpmTransactionId;

        this.revocationMode = revocationMode;
        this.certificateId = certificateId;
        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        // Both entries must stay present, because each version is built only by the creator mapped
        // to it here.
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The 20 is repeated in the version 8 header. The header's third value is 0 here.
            ServerHeader header = new ServerHeader(7, 20, 0, transactionId, serverId, null, false, false, false, null);
            return new IcpmMessage(
                    header,
                    new ConfirmRevocationResponseBody(certificateId, revocationMode)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // Fully qualified to tell it apart from the imported v7 ServerHeader and IcpmMessage.
            // The timeout is appended as the final header argument.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 20, 0, transactionId, serverId, null, false, false, false, null, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new ConfirmRevocationResponseBody(certificateId, revocationMode)
            );
        }
    };
}
