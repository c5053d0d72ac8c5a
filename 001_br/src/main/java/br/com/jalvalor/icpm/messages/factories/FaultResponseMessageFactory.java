/*
 * Builds a fault response in version 7 or version 8 form. getMessage stores the server id,
 * transaction id, generating type, fault code and timeout, then calls the inherited createMessage.
 * The creator for the chosen version places generatingType in the header and places the
 * transaction id in both header and body.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class FaultResponseMessageFactory extends MessageFactory
{
    private String timeout;
    private int serverId;
    private long transactionId;
    /**
     * The header's third argument takes this value, where most of these factories pass 0.
     */
    private int generatingType;
    private int faultCode;

    public Message getMessage(int minVersionToCreate, int serverId, long icpmTransactionId, int generatingType, int faultCode, String timeout)
    {
        this.serverId = serverId;
        this.transactionId = icpmTransactionId;

        this.generatingType = generatingType;
        // faultCode goes only into the body, paired with the transaction id.
        this.faultCode = faultCode;
        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        // Keys 7 and 8 match the first header argument of the creator that each one maps to.
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The transaction id appears twice, once in the header and once in FaultResponseBody,
            // and both copies come from the same field.
            ServerHeader header = new ServerHeader(7, 2, generatingType, transactionId, serverId, null, false, false, false, null);
            return new IcpmMessage(
                    header,
                    new FaultResponseBody(transactionId, faultCode)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // Qualified v8 types avoid the clash with the imported v7 names. Only the final
            // timeout argument differs from version 7.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 2, generatingType, transactionId, serverId, null, false, false, false, null, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new FaultResponseBody(transactionId, faultCode)
            );
        }
    };
}
