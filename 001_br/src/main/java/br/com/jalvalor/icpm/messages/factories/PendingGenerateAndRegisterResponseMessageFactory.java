/*
 * Builds a pending generate-and-register response message from a key type, subject and issuer
 * common names, and a list of additional services. getMessage stores these in fields and forwards
 * the version to the inherited createMessage. buildDelegateMapping ties version 7 and version 8
 * creators to it, and each creator reads the fields at call time. Unlike the import factories,
 * this one places additionalServices in the header for both versions, while only version 8 uses
 * timeout. Fields are overwritten on each call, so one instance should build one message at a
 * time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.PendingGenerateAndRegisterResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class PendingGenerateAndRegisterResponseMessageFactory extends MessageFactory {
    public Message getMessage(int version, int serverId, long transactionId, int keyType, String subjectCN, String issuerCN, int[] additionalServices, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.keyType = keyType;
        this.subjectCN = subjectCN;
        this.issuerCN = issuerCN;
        this.additionalServices = additionalServices;
        this.timeout = timeout;
        return createMessage(version);
    }

    /**
     * The cryptography algorithm requested.
     */
    private int keyType;
    /**
     * The Common Name of the Subject
     */
    private String subjectCN;
    /**
     * The Common Name of the Issuer's Certificate
     */
    private String issuerCN;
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

    /**
     * In version 7, additionalServices fills the header's last argument and there is no timeout.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 45, 0, transactionId, serverId, null, false, false, false, additionalServices), new PendingGenerateAndRegisterResponseBody(keyType, subjectCN, issuerCN));
        }
    };

    /**
     * In version 8, additionalServices is followed by timeout in the newer header.
     */
    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 45, 0, transactionId, serverId, null, false, false, false, additionalServices, timeout), new PendingGenerateAndRegisterResponseBody(keyType, subjectCN, issuerCN));
        }
    };

    /**
     * Any version other than 7 or 8 has no creator registered here.
     */
    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
