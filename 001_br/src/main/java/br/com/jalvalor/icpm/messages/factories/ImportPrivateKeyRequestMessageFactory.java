/*
 * Builds an import-private-key request message whose header layout depends on the protocol
 * version. getMessage copies its arguments into fields and passes the version to the inherited
 * createMessage. buildDelegateMapping registers two anonymous creators under versions 7 and 8, and
 * each creator reads the fields only when it runs. The fields hold one call's values, so an
 * instance builds one message at a time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class ImportPrivateKeyRequestMessageFactory extends MessageFactory {
    /**
     * Fields are assigned before createMessage because the creators read fields, not parameters.
     * Timeout is stored even though only the version 8 header uses it.
     */
    public Message getMessage(int version, int serverId, long transactionId, byte[] privateKey, byte[] data, int templateId, Object[] templateParams, int algorithm, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.privateKey = privateKey;
        this.data = data;
        this.templateId = templateId;
        this.templateParams = templateParams;
        this.algorithm = algorithm;
        this.timeout = timeout;
        return createMessage(version);
    }

    /**
     * Private key to be imported on the TSM.
     */
    private byte[] privateKey;
    /**
     * Additional data relative to the private key.
     */
    private byte[] data;
    /**
     * TSM's signature template.
     */
    private int templateId;
    /**
     * Parameters to be used with the TSM Signature Template received.
     */
    private Object[] templateParams;
    /**
     * Values identifying the desired algorithm.
     */
    private int algorithm;
    private int serverId;
    private long transactionId;
    /**
     * The milliseconds time that the TSM should wait to process the message
     */
    private String timeout;

    /**
     * Version 7 form uses the v7 message and header types, whose header has no timeout slot.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new IcpmMessage(new ServerHeader(7, 33, 0, transactionId, serverId, null, false, false, false, null), new ImportPrivateKeyRequestBody(privateKey, data, templateId, templateParams, algorithm));
        }
    };

    /**
     * Version 8 form uses fully qualified names to select the newer types, whose header takes
     * timeout as an extra final argument.
     */
    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        public Message createMessage() {
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 33, 0, transactionId, serverId, null, false, false, false, null, timeout), new ImportPrivateKeyRequestBody(privateKey, data, templateId, templateParams, algorithm));
        }
    };

    /**
     * The map keys 7 and 8 match the first header argument each creator writes.
     */
    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
