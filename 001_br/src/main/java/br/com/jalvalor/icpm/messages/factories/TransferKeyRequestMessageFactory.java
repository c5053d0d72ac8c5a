/*
 * Builds a transfer-key request message for protocol version 7 or 8 that carries a key repository
 * byte array. getMessage stores the server id, repository and timeout in fields, then calls the
 * inherited createMessage. buildDelegateMapping maps 7 and 8 to the creators that read them.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.TransferKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class TransferKeyRequestMessageFactory extends
        MessageFactory {

    private int serverId;
    private byte[] keyRepository;
    private String timeout;

    /**
     * Version 7 form: the transaction id is the constant 0L, and the timeout is not used.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            return new IcpmMessage(
                    new ServerHeader(7,
                            39, 0, 0L, serverId, null, false, false, false, null),
                    new TransferKeyRequestBody(keyRepository));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            // Fully qualified because the v7 imports take the simple names. This header adds the
            // timeout argument.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8,
                            39, 0, 0L, serverId, null, false, false, false, null, timeout),
                    new TransferKeyRequestBody(keyRepository));
        }
    };

    /**
     * keyRepository is kept by reference, not copied, until the body is built.
     */
    public Message getMessage(int version,int serverId, byte[] keyRepository, String timeout){
        this.serverId = serverId;
        this.keyRepository = keyRepository;
        this.timeout = timeout;
        return createMessage( version);
    }

    @Override
    public DelegateMappingEntry []

    buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator,
                null).map(8, vMaxSupported_creator,null).build();
    }
}
