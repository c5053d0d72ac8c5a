/*
 * Builds a response to an authorize-and-import request that carries a signature, in either version
 * 7 or version 8 form. getMessage stores the server id, the transaction id, the signature and the
 * timeout, then asks the inherited createMessage for the given version. buildDelegateMapping
 * connects 7 and 8 to the two creators, which read those fields when called. Setting the fields
 * has to come before creation, and every call replaces the values of the previous one.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class AuthorizeAndImportResponseMessageFactory extends MessageFactory {

    // ATRIBUTOS //
    private int serverId;
    private long transactionId;
    /**
     * The signature array is passed to the body as it is, with no copy made here.
     */
    private byte[] signature;

    private String timeout;
    public Message getMessage(int version, int serverId, long transactionId, byte[] signature, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.signature = signature;
        this.timeout = timeout;
        return createMessage(version);
    }

    // VERSÃO MÍNIMA SUPORTADA (V7) //
    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            return new IcpmMessage(
                new ServerHeader(7, 36, 0, transactionId, serverId, null, false, false, false, null), 
                new AuthorizeAndImportResponseBody(signature));
        }
    };

    // VERSÃO MÁXIMA SUPORTADA (V8) //
    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // Fully qualified names separate the version 8 message and header from the imported
            // version 7 classes. The version 8 header also takes timeout as its final argument.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 36, 0, transactionId, serverId, null, false, false, false, null, timeout), 
                new AuthorizeAndImportResponseBody(signature));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
