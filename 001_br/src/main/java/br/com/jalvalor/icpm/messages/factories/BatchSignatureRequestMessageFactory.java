/*
 * Builds a batch signature request whose header carries a certificate, three key-exchange flags
 * and additional services, and whose body carries a cost, a name, a certificate id, template
 * settings and a Vector of data items. getMessage copies all its inputs into fields before calling
 * the inherited createMessage with the version. buildDelegateMapping pairs 7 and 8 with the two
 * creators. Each creator wraps the stored Vector in a new BatchSignatureRequestDetails on every
 * creation.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.BatchSignatureRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureRequestDetails;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

import java.util.Vector;

public class BatchSignatureRequestMessageFactory extends MessageFactory {

    // ATRIBUTOS //
    private int serverId;
    private byte[] certificate;
    private long transactionId;
    private boolean serverAuthKeyExchange;
    private boolean mobileAuthKeyExchange;
    private boolean secretKeyExchange;
    private int[] additionalServices;
    private int signatureCost;
    private String apName;
    private int certificateId;
    /**
     * Unlike the other fields, these two are protected, so subclasses can read or set them
     * directly.
     */
    protected int templateId;
    protected Object[] templateParams;
    /**
     * This is a raw Vector; its element type is not checked here, and it is handed unchanged to
     * BatchSignatureRequestDetails.
     */
    private Vector datas;

    private String timeout;
    public Message getMessage(int version, int serverId, byte[] certificate, long transactionId, boolean serverAuthKeyExchange, boolean mobileAuthKeyExchange, boolean secretKeyExchange, int[] additionalServices, int signatureCost, String apName, int certificateId, int templateId, Object[] templateParams, Vector datas, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.serverAuthKeyExchange = serverAuthKeyExchange;
        this.mobileAuthKeyExchange = mobileAuthKeyExchange;
        this.secretKeyExchange = secretKeyExchange;
        this.signatureCost = signatureCost;
        this.apName = apName;
        this.certificateId = certificateId;
        // The order of these assignments does not matter, because nothing is read until
        // createMessage runs.
        this.certificate = certificate;
        this.additionalServices = additionalServices;
        this.templateId = templateId;
        this.templateParams = templateParams;
        this.datas = datas;
        this.timeout = timeout;
        return createMessage(version);
    }

    // VERSÃO MÍNIMA SUPORTADA (V7) //
    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // The header takes the flags in the order secretKeyExchange, serverAuthKeyExchange,
            // mobileAuthKeyExchange. This differs from their order in the getMessage parameters,
            // so swapping either list silently changes which flag is set.
            return new IcpmMessage(new ServerHeader(7, 40, 0, transactionId, serverId, certificate, secretKeyExchange, serverAuthKeyExchange, mobileAuthKeyExchange, additionalServices), 
                            new BatchSignatureRequestBody(signatureCost,apName,certificateId,templateId,templateParams,new BatchSignatureRequestDetails(datas)));
        }
    };

    // VERSÃO MÁXIMA SUPORTADA (V8) //
    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // This call matches the version 7 creator except for the fully qualified version 8
            // types, the leading 8, and the timeout after additionalServices.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 40, 0, transactionId, serverId, certificate, secretKeyExchange, serverAuthKeyExchange, mobileAuthKeyExchange, additionalServices, timeout), 
                            new BatchSignatureRequestBody(signatureCost,apName,certificateId,templateId,templateParams,new BatchSignatureRequestDetails(datas)));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
