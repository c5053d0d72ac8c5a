/*
 * Builds a renew-certificate request message for protocol version 7 or 8. getMessage copies its
 * arguments into instance fields and passes the version to the inherited createMessage.
 * buildDelegateMapping maps version 7 and version 8 to the two anonymous creators, which read
 * those fields only when they are invoked.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.RenewCertificateRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class RenewCertificateRequestMessageFactory extends
        MessageFactory {

    private long transactionId;
    private int serverId;
    private int certificateId;
    private String timeout;

    /**
     * Version 7 form: the v7 ServerHeader takes no timeout argument, so the timeout field has no
     * effect on this message.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            return new IcpmMessage(
                    new ServerHeader(7,
                            13, 0, transactionId, serverId, null, false, false, false, null),
                    new RenewCertificateRequestBody(certificateId));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            // Fully qualified because the simple names IcpmMessage and ServerHeader already refer
            // to the imported v7 classes. This header has one more argument, the timeout.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8,
                            13, 0, transactionId, serverId, null, false, false, false, null, timeout),
                    new RenewCertificateRequestBody(certificateId));
        }
    };

    /**
     * The fields must be set before createMessage runs. Each call overwrites the values from the
     * previous call on the same instance.
     */
    public Message getMessage(int version,int serverId, long transactionId, int certificateId, String timeout){
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.certificateId = certificateId;
        this.timeout = timeout;
        return createMessage( version);
    }

    @Override
    public DelegateMappingEntry []

    buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator,
                null).map(8, vMaxSupported_creator,null).build();
    }

}
