/*
 * Builds a handshake request in version 7 or version 8 form. getMessage stores the server id,
 * certificate bytes, hello text and timeout, then calls the inherited createMessage. The creator
 * for the chosen version puts the certificate into the header, fixes the transaction id at zero,
 * and wraps the hello text in a HandshakeRequestBody.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.HandshakeRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class HandshakeRequestMessageFactory extends MessageFactory
{
    /**
     * This goes into the header's sixth argument, where most factories here pass null.
     */
    protected byte[] certificate;
    private String helloText;

    private String timeout;
    private int serverId;

    /**
     * No transaction id parameter is accepted. Both creators send zero.
     */
    public Message getMessage(int minVersionToCreate, int serverId, byte[] certificate, String helloText, String timeout)
    {
        this.serverId = serverId;
        this.certificate = certificate;
        this.helloText = helloText;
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
            // The transaction id is zero for this message in both versions, and each creator
            // declares the constant separately.
            final long EMPTY_TRANSACTION_ID = 0L;

            // The 25 must match the value in the version 8 header.
            ServerHeader header = new ServerHeader(7, 25, 0, EMPTY_TRANSACTION_ID, serverId, certificate, false, false, false, null);
            return new IcpmMessage(
                    header,
                    new HandshakeRequestBody(helloText)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            final long EMPTY_TRANSACTION_ID = 0L;

            // Uses the qualified v8 types and the same arguments as version 7, plus timeout.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 25, 0, EMPTY_TRANSACTION_ID, serverId, certificate, false, false, false, null, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new HandshakeRequestBody(helloText)
            );
        }
    };
}
