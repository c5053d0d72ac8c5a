/*
 * Builds an HSM PIN request in version 7 or version 8 form. getMessage stores the ids, apName,
 * template id, template parameters and timeout in fields, then calls the inherited createMessage.
 * The creator mapped to the chosen version reads them back into a header and an HsmPinRequestBody.
 * The fields hold per-call state, so one instance serves one call at a time.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.HsmPinRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class HsmPinRequestMessageFactory extends MessageFactory
{
    private String timeout;
    private int serverId;
    private long transactionId;
    protected int templateId;
    /**
     * The array is passed to the body as the same reference, so changes the caller makes before
     * the message is built would show up in it.
     */
    protected Object[] templateParams;
    private String apName;

    /**
     * In the parameter list apName comes before templateId, and the body constructor uses that
     * same order: apName, templateId, templateParams.
     */
    public Message getMessage(int minVersionToCreate, int serverId, long icpmTransactionId, String apName, int templateId, Object[] templateParams, String timeout)
    {
        this.serverId = serverId;
        this.transactionId = icpmTransactionId;

        this.apName = apName;
        this.templateId = templateId;
        this.templateParams = templateParams;

        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        // The version 7 and version 8 entries each point to the creator that writes that version
        // into its header.
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The 42 repeats in the version 8 header. The header's third value is 0, and the
            // certificate and services slots are null.
            ServerHeader header = new ServerHeader(7, 42, 0, transactionId, serverId, null, false, false, false, null);
            return new IcpmMessage(
                    header,
                    new HsmPinRequestBody(apName, templateId, templateParams)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // Qualified to avoid the imported v7 ServerHeader and IcpmMessage names. timeout is
            // the only extra header argument in version 8.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 42, 0, transactionId, serverId, null, false, false, false, null, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new HsmPinRequestBody(apName, templateId, templateParams)
            );
        }
    };
}
