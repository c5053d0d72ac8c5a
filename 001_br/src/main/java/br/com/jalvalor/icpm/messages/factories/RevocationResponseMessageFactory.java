/*
 * Builds a revocation response message for protocol version 7 or 8. The body carries a hash, a
 * certificate id, a template id and template parameters. getMessage stores every argument in
 * instance fields and then calls the inherited createMessage with the version.
 * buildDelegateMapping maps 7 and 8 to the two creators, and each creator assembles the header and
 * body from those fields.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.RevocationResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class RevocationResponseMessageFactory extends
        MessageFactory {

    private long transactionId;
    private int serverId;
    private byte[] hash;
    private int certificateId;
    private int templateId;
    private Object[] templateParams;
    private String timeout;

    /**
     * Version 7 form: same header constants as the version 8 creator, 18 after the version, but
     * without the timeout argument.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            return new IcpmMessage(
                    new ServerHeader(7,
                            18, 0, transactionId, serverId, null, false, false, false, null),
                    new RevocationResponseBody(hash,certificateId,templateId,templateParams));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            // Fully qualified to avoid the imported v7 classes with the same simple names. Only
            // this form sends the timeout.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8,
                            18, 0, transactionId, serverId, null, false, false, false, null, timeout),
                    new RevocationResponseBody(hash,certificateId,templateId,templateParams));
        }
    };

    /**
     * The hash and templateParams arrays are stored as references, and this class makes no copy of
     * them. Changes the caller makes before createMessage finishes reach the body.
     */
    public Message getMessage(int version, int serverId, long transactionId,
                              byte[] hash, int certificateId, int templateId, Object[] templateParams, String timeout){
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.hash = hash;
        this.certificateId = certificateId;
        this.templateId = templateId;
        this.templateParams = templateParams;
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
