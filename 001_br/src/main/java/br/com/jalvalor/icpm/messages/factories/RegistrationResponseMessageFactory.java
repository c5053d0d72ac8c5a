/*
 * Builds a registration response message carrying a certificate and a user id. getMessage stores
 * them with serverId and timeout and passes the version to the inherited createMessage.
 * buildDelegateMapping maps versions 7 and 8 to creators that read those fields at call time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.RegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class RegistrationResponseMessageFactory extends MessageFactory {
    /**
     * Goes into the header, in the slot the other factories fill with null, not into the body.
     */
    private byte[] certificate;
    private int serverId;
    private long userId;
    /**
     * The milliseconds time that the TSM should wait to process the message
     */
    private String timeout;

    /**
     * Takes no transaction id; both creators write 0L in its header position.
     */
    public Message getMessage(int version, int serverId, byte[] certificate, long userId, String timeout) {
        this.serverId = serverId;
        this.certificate = certificate;
        this.userId = userId;
        this.timeout = timeout;
        return createMessage(version);
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 22, 0, 0L, serverId, certificate, false, false, false, null), new RegistrationResponseBody(userId));
        }
    };

    /**
     * Adds timeout as the newer header's last argument; the body holds only userId.
     */
    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 22, 0, 0L, serverId, certificate, false, false, false, null, timeout), new RegistrationResponseBody(userId));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
