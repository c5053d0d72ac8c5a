/*
 * Builds a public-key request message from an asymmetric cipher value, subject and issuer common
 * names, and a list of additional services. getMessage stores the arguments in fields and calls
 * the inherited createMessage with the version. buildDelegateMapping registers creators for
 * versions 7 and 8, which read those fields when invoked. The body is built the same way for both
 * versions; only the header type differs, and only version 8 carries timeout.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.PublicKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class PublicKeyRequestMessageFactory extends MessageFactory {
    /**
     * Passed unchanged as the body's first argument.
     */
    private int asymmetricCipher;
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
     * The creators share these fields, so an instance should not build two messages at once.
     */
    public Message getMessage(int version, int serverId, long transactionId, int asymmetricCipher, String subjectCN, String issuerCN, int[] additionalServices, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.asymmetricCipher = asymmetricCipher;
        this.subjectCN = subjectCN;
        this.issuerCN = issuerCN;
        this.additionalServices = additionalServices;
        this.timeout = timeout;
        return createMessage(version);
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 9, 0, transactionId, serverId, null, false, false, false, additionalServices), new PublicKeyRequestBody(asymmetricCipher, subjectCN, issuerCN));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 9, 0, transactionId, serverId, null, false, false, false, additionalServices, timeout), new PublicKeyRequestBody(asymmetricCipher, subjectCN, issuerCN));
        }
    };

    /**
     * Versions without an entry here get no creator from this factory.
     */
    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
