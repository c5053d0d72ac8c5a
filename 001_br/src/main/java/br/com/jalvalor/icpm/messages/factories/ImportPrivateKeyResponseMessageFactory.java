/*
 * Builds an import-private-key response message carrying a signature, in a version 7 or version 8
 * header layout. getMessage sets the shared fields and then calls the inherited createMessage with
 * the version. The creators mapped to 7 and 8 read those fields when invoked, so the fields must
 * be set first and an instance serves one call at a time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class ImportPrivateKeyResponseMessageFactory extends MessageFactory {
    /**
     * TSM's Signature received in the body of the ImportPrivateKeyResponse
     */
    private byte[] signature;
    private int serverId;
    private long transactionId;
    /**
     * The milliseconds time that the TSM should wait to process the message
     */
    private String timeout;

    /**
     * Timeout reaches the message only through the version 8 creator.
     */
    public Message getMessage(int version, int serverId, long transactionId, byte[] signature, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.signature = signature;
        this.timeout = timeout;
        return createMessage(version);
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 34, 0, transactionId, serverId, null, false, false, false, null), new ImportPrivateKeyResponseBody(signature));
        }
    };

    /**
     * The body is the same as in version 7; the newer header type adds timeout as its last
     * argument.
     */
    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 34, 0, transactionId, serverId, null, false, false, false, null, timeout), new ImportPrivateKeyResponseBody(signature));
        }
    };

    /**
     * The keys 7 and 8 match each creator's first header argument.
     */
    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
