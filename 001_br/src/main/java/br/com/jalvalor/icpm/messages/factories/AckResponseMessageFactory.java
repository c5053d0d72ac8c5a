/*
 * Builds an acknowledgement message that carries a transaction id, in either wire version 7 or
 * wire version 8. getMessage copies its arguments into instance fields and then calls the
 * inherited createMessage with the requested version. buildDelegateMapping pairs 7 and 8 with the
 * two anonymous creators, which read those fields only when they are invoked. The fields must
 * therefore be set before createMessage runs, and each call overwrites the values from the
 * previous one.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AckResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class AckResponseMessageFactory extends MessageFactory {

    private int serverId;
    /**
     * Only the version 8 creator reads this field, because the version 7 header constructor has no
     * argument for it.
     */
    private String timeout;
    private long transactionId;

    public Message getMessage(int version, int serverId, long transactionId, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.timeout = timeout;
        return createMessage(version);
    }

    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 1, 0, transactionId, serverId, null, false, false, false, null), new AckResponseBody(transactionId));
        }
    };

    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // The version 8 message and header types share simple names with the imported version
            // 7 types, so they are written out in full here.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 1, 0, transactionId, serverId, null, false, false, false, null, timeout), 
                    new AckResponseBody(transactionId));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
