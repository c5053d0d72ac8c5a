/*
 * Builds a generate-and-register request in version 7 or version 8 form. getMessage stores its
 * many arguments in fields, then calls the inherited createMessage with the minimum version. The
 * creator mapped to that version puts the ids and additionalServices into the header and the
 * remaining data into a GenerateAndRegisterRequestBody. The same body arguments go to both
 * versions, and only the header class and the timeout differ.
 */
package br.com.jalvalor.icpm.messages.factories;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.GenerateAndRegisterRequestBody;
import br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.v7.header.ServerHeader;
import br.com.jalvalor.icpm.messages.factories.util.MessageFactory;

public class GenerateAndRegisterRequestMessageFactory extends MessageFactory
{
    private String timeout;
    private int serverId;
    private long transactionId;
    private String pin;
    private byte[] csr;
    private int platformType;
    private String platformVersion;
    private String oldDeviceAlias;
    private String randomPassword;
    /**
     * Travels in the header rather than the body, as the last header argument in version 7 and the
     * one before timeout in version 8.
     */
    private int[] additionalServices;

    /**
     * The arguments are assigned in a different order from the parameter list, which is harmless
     * because none is read until createMessage runs. Every field must still be assigned before
     * that call.
     */
    public Message getMessage(int minVersionToCreate, int serverId, long icpmTransactionId, String pin, byte[] csr, int platformType, String platformVersion, String oldDeviceAlias, String randomPassword, int[] additionalServices, String timeout)
    {
        this.serverId = serverId;
        this.transactionId = icpmTransactionId;

        this.csr = csr;
        this.pin = pin;
        this.platformType = platformType;
        this.platformVersion = platformVersion;
        this.oldDeviceAlias = oldDeviceAlias;
        this.randomPassword = randomPassword;
        this.additionalServices = additionalServices;

        this.timeout = timeout;

        return createMessage(minVersionToCreate);
    }

    @Override
    public DelegateMappingEntry[] buildDelegateMapping(DelegateMappingEntry.Builder builder)
    {
        // Each key must match the version that its creator writes, or the header version would not
        // match the entry that built it.
        return builder.map(7, vMinSupported_creator, null)
                      .map(8, vMaxSupported_creator, null)
                      .build();
    }

    private DelegateCreator vMinSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The 47 is also used in the version 8 header. The body's constructor takes pin first,
            // followed by csr, the platform values, oldDeviceAlias and randomPassword.
            ServerHeader header = new ServerHeader(7, 47, 0, transactionId, serverId, null, false, false, false, additionalServices);
            return new IcpmMessage(
                    header,
                    new GenerateAndRegisterRequestBody(pin, csr, platformType, platformVersion, oldDeviceAlias, randomPassword)
            );
        }
    };

    private DelegateCreator vMaxSupported_creator = new DelegateCreator()
    {
        @Override
        public Message createMessage()
        {
            // The types are fully qualified because the imported v7 ServerHeader and IcpmMessage
            // hold the simple names. timeout follows additionalServices at the end of the header
            // arguments.
            br.com.jalvalor.icpm.messages.entities.header.ServerHeader header = new br.com.jalvalor.icpm.messages.entities.header.ServerHeader(8, 47, 0, transactionId, serverId, null, false, false, false, additionalServices, timeout);
            return new br.com.jalvalor.icpm.messages.entities.IcpmMessage(
                    header,
                    new GenerateAndRegisterRequestBody(pin, csr, platformType, platformVersion, oldDeviceAlias, randomPassword)
            );
        }
    };
}
