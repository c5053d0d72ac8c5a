/*
 * Builds an authorize request that names a certificate id and carries data plus template settings,
 * in either version 7 or version 8 form. getMessage copies the nine inputs into fields and calls
 * the inherited createMessage with the version. buildDelegateMapping connects 7 and 8 to the two
 * creators, which read the fields when invoked. Unlike the authorize-and-import request, this body
 * takes a certificate id rather than a private key and an algorithm.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class AuthorizeRequestMessageFactory extends MessageFactory {

    // ATRIBUTOS //
    private int serverId;
    private long transactionId;
    private byte[] data;
    /**
     * This value goes only into the body. The header's certificate argument stays null in both
     * versions.
     */
    private int certificateId;
    private int templateId;
    private Object[] templateParams;
    private DataType dataType;

    private String timeout;
    public Message getMessage(int version, int serverId, long transactionId, byte[] data, int certificateId, int templateId, Object[] templateParams, DataType dataType, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.data = data;
        this.certificateId = certificateId;
        this.templateId = templateId;
        this.templateParams = templateParams;
        this.dataType = dataType;
        this.timeout = timeout;

        return createMessage(version);
    }

    // VERSÃO MÍNIMA SUPORTADA (V7) //
    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        // Both creators build the same body from the same fields. The version 8 creator differs
        // only in its fully qualified header and message types and in the timeout it appends to
        // the header.
        @Override
        public Message createMessage() {
            return new IcpmMessage(
                new ServerHeader(7, 31, 0, transactionId, serverId, null, false, false, false, null), 
                new AuthorizeRequestBody(data,certificateId,templateId,templateParams,dataType));
        }
    };

    // VERSÃO MÁXIMA SUPORTADA (V8) //
    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 31, 0, transactionId, serverId, null, false, false, false, null, timeout), 
                new AuthorizeRequestBody(data,certificateId,templateId,templateParams,dataType));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        // The version numbers used here match the first argument each creator passes to its
        // header, 7 and 8.
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
