/*
 * Builds a template response message for protocol version 7 or 8 from a template id and a template
 * body string. getMessage saves its arguments in fields and calls the inherited createMessage with
 * the version. buildDelegateMapping maps 7 and 8 to the two creators that read those fields.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.TemplateResponseBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class TemplateResponseMessageFactory extends
        MessageFactory {

    private int serverId;
    private int templateId;
    private String templateBody;
    private String timeout;


    /**
     * There is no transaction id input: both creators put the constant 0L in the header's
     * transaction id position.
     */
    private DelegateCreator vMinSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            return new IcpmMessage(
                    new ServerHeader(7,
                            8, 0, 0L,serverId, null, false, false, false, null),
                    new TemplateResponseBody(templateId,templateBody));
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator() {
        @Override
        public Message createMessage() {
            // Fully qualified to avoid the imported v7 classes. Only this version passes the
            // timeout to the header.
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8,
                            8, 0, 0L,serverId, null, false, false, false, null, timeout),
                    new TemplateResponseBody(templateId,templateBody));
        }
    };

    /**
     * The fields must be assigned before createMessage runs, because the creators read them at
     * that point.
     */
    public Message getMessage(int version,int serverId,int templateId,
                              String templateBody, String timeout){
        this.serverId=serverId;
        this.templateId = templateId;
        this.templateBody = templateBody;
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
