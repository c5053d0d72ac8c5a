/*
 * Builds a version 7 or version 8 message with an EmptyRequestBody, carrying only header data.
 * getMessage stores the server id, additional services and timeout in fields, then calls the
 * inherited createMessage. Whichever creator is mapped to the chosen version builds the header
 * with a transaction id fixed at zero. Because the fields are overwritten on each call, an
 * instance builds one message at a time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.EmptyRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class EmptyRequestMessageFactory extends MessageFactory
{
    protected boolean keyExchange;
    protected byte[] certificate;

    /**
     * serverId, additionalServices and timeout are the fields that the creators read.
     */
    private int serverId;
    private int[] additionalServices;
    private String timeout;

    /**
     * No transaction id is accepted, since both creators put in a constant zero instead.
     */
    public Message getMessage(int minVersionToCreate, int serverId, boolean keyExchange, byte[] certificate, int[] additionalServices, String timeout)
    {
        this.serverId = serverId;
        this.keyExchange = keyExchange;
        this.certificate = certificate;
        this.additionalServices = additionalServices;
        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The transaction id is always zero for this message, and it is hard-coded separately
            // in each creator.
            final long EMPTY_TRANSACTION_ID = 0L;

            // additionalServices fills the last version 7 header argument, the slot where the
            // other factories pass null.
            ServerHeader header = new ServerHeader(7, 0, 0, EMPTY_TRANSACTION_ID, serverId, null, false, false, false, additionalServices);
            return new IcpmMessage(
                    header,
                    new EmptyRequestBody()
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            final long EMPTY_TRANSACTION_ID = 0L;

            // The version 8 header receives the same additionalServices array and adds timeout
            // after it. The types are qualified because the v7 imports occupy the simple names.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 0, 0, EMPTY_TRANSACTION_ID, serverId, null, false, false, false, additionalServices, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new EmptyRequestBody()
            );
        }
    };
}
