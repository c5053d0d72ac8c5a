/*
 * Builds an auto-registration response that carries a user id, a device alias and a certificate
 * id, in either version 7 or version 8 form. getMessage stores its inputs in fields and then calls
 * the inherited createMessage with the version. buildDelegateMapping pairs 7 and 8 with the two
 * creators, which read the fields when they run. This is the only factory here whose response
 * header receives a non-null array, additionalServices.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.AutoRegistrationResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class AutoRegistrationResponseMessageFactory extends MessageFactory {

    // ATRIBUTOS //
    private int serverId;
    private long transactionId;
    private long userId;
    private String deviceAlias;		
    private int certificateId;
    /**
     * The body does not receive this array. It goes into the last header slot, or the second to
     * last in version 8, where other responses pass null.
     */
    private int[] additionalServices;

    /**
     * Only the version 8 header reads this field.
     */
    private String timeout;
    public Message getMessage(int version, int serverId, long transactionId, long userId, String deviceAlias, int certificateId, int[] additionalServices, String timeout) {
        this.serverId = serverId;
        this.transactionId = transactionId;
        this.userId = userId;
        this.deviceAlias = deviceAlias;			
        this.certificateId = certificateId;
        this.additionalServices = additionalServices;
        this.timeout = timeout;

        return createMessage(version);
    }

    // VERSÃO MÍNIMA SUPORTADA (V7) //
    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            return new IcpmMessage(
                new ServerHeader(7, 49, 0, transactionId, serverId, null, false, false, false, additionalServices), 
                new AutoRegistrationResponseBody(userId,deviceAlias,certificateId));
        }
    };

    // VERSÃO MÁXIMA SUPORTADA (V8) //
    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // This header is identical to the version 7 one except for the version number and the
            // timeout added after additionalServices.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 49, 0, transactionId, serverId, null, false, false, false, additionalServices, timeout), 
                new AutoRegistrationResponseBody(userId,deviceAlias,certificateId));
        }
    };	

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
