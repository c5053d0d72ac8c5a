/*
 * Builds a pending import-and-register response message whose body holds a keystore byte array.
 * getMessage records the keystore, additional services, timeout and ids in fields, then hands the
 * version to the inherited createMessage. The creators that buildDelegateMapping registers for
 * versions 7 and 8 read those fields when they run. Both versions place additionalServices in the
 * header, and only the version 8 header carries timeout. Fields are overwritten on each call, so
 * one instance builds one message at a time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.PendingImportAndRegisterResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class PendingImportAndRegisterResponseMessageFactory extends MessageFactory {

    /**
     * The order of the assignments does not matter; what matters is that every field is set before
     * createMessage.
     */
    public Message getMessage(int version, int serverId, long transactionId, byte[] keyStore, int[] additionalServices, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.additionalServices = additionalServices;
        this.timeout = timeout;
        this.keyStore = keyStore;
        return createMessage(version);
    }

    /**
     * Keystore with client's certificate and private key
     */
    private byte[] keyStore;
    private int serverId;
    private long transactionId;
    /**
     * A list of entries, identifying services desired by client
     */
    private int additionalServices[];
    /**
     * The milliseconds time that the TSM should wait to process the message
     */
    private String timeout;

    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 46, 0, transactionId, serverId, null, false, false, false, additionalServices), new PendingImportAndRegisterResponseBody(keyStore));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 46, 0, transactionId, serverId, null, false, false, false, additionalServices, timeout), new PendingImportAndRegisterResponseBody(keyStore));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
