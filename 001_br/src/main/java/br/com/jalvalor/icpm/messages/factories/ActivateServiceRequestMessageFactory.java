/*
 * Builds a request to activate one numbered service, in either version 7 or version 8 form.
 * getMessage stores the server id, the service and the timeout in fields, then passes the version
 * to the inherited createMessage. buildDelegateMapping pairs 7 and 8 with the two creators. Those
 * creators read the fields when they run, so the stores have to happen first.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.ActivateServiceRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class ActivateServiceRequestMessageFactory extends MessageFactory {

    private int serverId;
    private int service;
    private String timeout;

    public Message getMessage(int version, int serverId, int service, String timeout) {
        this.serverId = serverId;
        this.service = service;
        this.timeout = timeout;
        return createMessage(version);
    }

    private MessageFactory.DelegateCreator vMinSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // The header gets 0L in the transaction position because this factory takes no
            // transaction id as input. The body holds nothing but the service number.
            return new IcpmMessage(new ServerHeader(7, 27, 0, 0L, serverId, null, false, false, false, null), new ActivateServiceRequestBody(service));
        }
    };

    private MessageFactory.DelegateCreator vMaxSupported_creator = new DelegateCreator() {

        @Override
        public Message createMessage() {
            // This is the same header as the version 7 one, except that timeout is appended as the
            // last argument.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 27, 0, 0L, serverId, null, false, false, false, null, timeout), 
                    new ActivateServiceRequestBody(service));
        }
    };

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder) {
        return builder.map(7, vMinSupported_creator, null).map(8, vMaxSupported_creator, null).build();
    }
}
