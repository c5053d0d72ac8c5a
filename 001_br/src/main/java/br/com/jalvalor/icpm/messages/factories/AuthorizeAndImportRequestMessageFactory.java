/*
 * Builds an authorize-and-import request from a key, a data payload, template settings, a data
 * type and an algorithm number, in either version 7 or version 8 form. getMessage writes all ten
 * inputs into fields and then calls the inherited createMessage with the version.
 * buildDelegateMapping maps 7 and 8 to the two creators, and whichever creator runs reads the
 * fields at that moment. Because the fields persist, a later call replaces every value from the
 * earlier one, including the key bytes.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class AuthorizeAndImportRequestMessageFactory extends MessageFactory {

    // ATRIBUTOS //
    private int serverId;
    private long transactionId;
    /**
     * The key and data arrays are kept by reference and passed directly to the body constructor;
     * this class never copies them.
     */
    private byte[] privateKey;
    private byte[] data;
    private int templateId;
    private Object[] templateParams;
    private DataType dataType;
    private int algorithm;

    /**
     * Only the version 8 creator reads this value; the version 7 path ignores it.
     */
    private String timeout;
    public Message getMessage(int version, int serverId, long transactionId, byte[] privateKey, byte[] data, int templateId, Object[] templateParams, DataType dataType, int algorithm, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.privateKey = privateKey;
        this.data = data;
        this.templateId = templateId;
        this.templateParams = templateParams;
        this.dataType = dataType;
        this.algorithm = algorithm;
        this.timeout = timeout;

        return createMessage(version);
    }

    // VERSÃO MÍNIMA SUPORTADA (V7) //
    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            return new IcpmMessage(
                new ServerHeader(7, 35, 0, transactionId, serverId, null, false, false, false, null), 
                new AuthorizeAndImportRequestBody(privateKey,data,templateId,templateParams,dataType,algorithm));
        }
    };

    // VERSÃO MÁXIMA SUPORTADA (V8) //
    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 35, 0, transactionId, serverId, null, false, false, false, null, timeout), 
                new AuthorizeAndImportRequestBody(privateKey,data,templateId,templateParams,dataType,algorithm));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        // The third argument of each mapping is null for both versions.
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
