package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.log.Log;

import esec.util.ResourceBundle;

import java.util.Date;

/**
 * Interceptor implementation for validating if this message is an expired one.
 */
public class ValidateExpiredInterceptor extends AbstractValidateInterceptor {

    private Communicator com;

    // The current userId
    private Long userId;

    // Access to the config manager
    private ConfigService configService;

    /**
     * Constructor.
     */
    public ValidateExpiredInterceptor() {
        com = CDI.inject(Communicator.class);
        configService = CDI.inject(ConfigService.class);
        // Parsed once at construction. ConfigService.get returns null when the option is unset,
        // and Long.parseLong then throws, so a stored USER_ID is required.
        userId = Long.parseLong(configService.get(ConfigOption.USER_ID));
    }

    @Override
    public void onMessage() {
        try {
            Log.trace(this, "Begin checking expired message...");
            assertNotExpiredReceive();
            Log.trace(this, "End checking expired message.");
            chain.callNext();
        } catch (InternalErrorException e) {
            Log.info(this, "The message is expired", e);
            chain.abort(e);
        }
    }

    /**
     * Checks if the message is expired by comparing the message deadLine with
     * the current time.
     * 
     * @throws InternalErrorException
     *             Thrown if the message is expired.
     */
    private void assertNotExpiredReceive() throws InternalErrorException {
        ServerHeader header = (ServerHeader) chain.getMessage().getHeader();
        // The timeout is a millisecond epoch string; null means no deadline. getTimeout() itself
        // must not be null.
        String millis = header.getTimeout().getValue();
        // if it has a timeout value, check if it is expired
        if (millis != null) {
            Date timeout = new Date(Long.parseLong(millis));
            Date today = new Date();
            // after is strict, so a message whose deadline is exactly now is still accepted.
            if (today.after(timeout)) {
                // The server is told with fault 414 before the chain is aborted locally with 440.
                FaultCodeDispatcher.dispatchFault(com, 414, userId, chain.getMessage());
                throw new InternalErrorException(440, ResourceBundle.get("expired_message.description"), true);
            }
        }
    }
}
