/*
 * Builds a signature request message for protocol version 7 or 8, and it has the largest set of
 * inputs among these factories. getMessage writes all sixteen non-version arguments into instance
 * fields and then calls the inherited createMessage. buildDelegateMapping maps version 7 and 8 to
 * the two creators, which split those fields between a ServerHeader and a SignatureRequestBody.
 * The header receives the certificate, the key-exchange flags and additionalServices. The body
 * receives the cost, the document and hash data, the template values and the data type.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.SignatureRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class SignatureRequestMessageFactory extends
        MessageFactory {
    /**
     * These fields hold only the arguments of the latest getMessage call. They have no useful
     * value until that call has run, and the next call replaces them.
     */
    private long transactionId;
    private int serverId;
    private boolean serverAuthKeyExchange;
    private boolean mobileAuthKeyExchange;
    private boolean secretKeyExchange;
    private int signatureCost;
    private boolean complexDocument;
    private String apName;
    private byte[] hash;
    private int certificateId;
    private int templateId;
    private Object[] templateParams;
    private byte[] certificate;
    private int[] additionalServices;
    private DataType dataType;
    private String timeout;

    /**
     * Version 7 form: it carries the same header values as version 8 except timeout, which the v7
     * ServerHeader does not accept.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            return new IcpmMessage(
                    new ServerHeader(7,
                            5, 0, transactionId, serverId, certificate,
                            secretKeyExchange, serverAuthKeyExchange, mobileAuthKeyExchange,
                            additionalServices),
                    new SignatureRequestBody(
                            signatureCost, complexDocument, apName, hash, certificateId,
                            templateId, templateParams, dataType));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            // Fully qualified because the simple names are taken by the v7 imports. The trailing
            // timeout is the only header argument that differs from version 7.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8,
                            5, 0, transactionId, serverId, certificate, secretKeyExchange,
                            serverAuthKeyExchange, mobileAuthKeyExchange, additionalServices, timeout),
                    new SignatureRequestBody(
                            signatureCost, complexDocument, apName, hash, certificateId, templateId, templateParams,dataType));
        }
    };

    /**
     * Several adjacent parameters share a type: three booleans, then int ids, and two byte arrays.
     * The compiler cannot catch a swapped argument, so callers must follow the declared order
     * exactly.
     */
    public Message getMessage(
            int version, int serverId, long transactionId,
            boolean serverAuthKeyExchange, boolean mobileAuthKeyExchange,
            boolean secretKeyExchange, int signatureCost, boolean complexDocument,
            String apName, byte[] hash, int certificateId,
            int templateId, Object[] templateParams, byte[] certificate, int[] additionalServices,
            DataType dataType, String timeout) {

        this.serverId = serverId;
        this.transactionId = transactionId;
        this.serverAuthKeyExchange = serverAuthKeyExchange;
        this.mobileAuthKeyExchange = mobileAuthKeyExchange;
        this.secretKeyExchange = secretKeyExchange;
        this.signatureCost = signatureCost;
        this.complexDocument = complexDocument;
        this.apName = apName;
        this.hash = hash;
        this.certificateId = certificateId;
        this.templateId = templateId;
        this.templateParams = templateParams;
        this.certificate = certificate;
        this.additionalServices = additionalServices;
        this.dataType = dataType;
        this.timeout = timeout;
        return createMessage(version);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7,
                vMinSupported_creator,
                null).map(8, vMaxSupported_creator, null).build();
    }

}
