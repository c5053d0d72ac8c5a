package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.entities.header.ServerHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

/**
 * Interceptor implementation for validating key exchange of the server.
 */
public class ValidateKeyExchangeInterceptor extends AbstractValidateInterceptor {

    private RecordManager recordManager;

    private ServerCache serverCache;

    // only for optimization, to avoid encode/decode serverHeader again
    private ServerHeader header;

    // only for optimization, to avoid get record again
    private ServerRecord record;

    /**
     * Constructor.
     */
    public ValidateKeyExchangeInterceptor() {
        recordManager = CDI.inject(RecordManager.class);
        serverCache = CDI.inject(ServerCache.class);
    }

    @Override
    public void onMessage() {
        try {
            Log.trace(this, "Begin validating key exchange...");

            // Must be set before willExchangeKey, which reads it directly and through getRecord.
            header = (ServerHeader) chain.getMessage().getHeader();

            // The result only chooses the log line; the chain continues either way. The real
            // effect is the record saved inside willExchangeKey.
            if (willExchangeKey()) {
                Log.trace(this, "Will exchange symmetric key with server " + header.getServerInfo().getServerId());
            } else {
                Log.trace(this, "Don't need exchange symmetric key with server " + header.getServerInfo().getServerId());
            }

            Log.trace(this, "End validating key exchange.");
            chain.callNext();
        } catch (RecordWriteException e) {
            Log.error(this, "Error accessing database", e);
            chain.abort(new InternalErrorException(440, ResourceBundle.get("internal_error.message.database_error"), true, e));
        }
    }

    /**
     * Certifies if the key must be exchanged or not, using the key exchange
     * flags of the server header and the state stored in the server record.
     * 
     * @return true if the keys have not exchanged yet
     * @throws RecordWriteException
     *             If the server record could not be saved
     */
    private boolean willExchangeKey() throws RecordWriteException {
        boolean willExchange = false;

        // don't need to exchange key if the currentServer is equal to Empty, or
        // if the message is of type 25, so we should skip the steps
        if ((header.getServerInfo().getServerId().getValue() != 0)
                && InputMsgWrapper.typeOf(chain.getMessage()).getValue() != 25) {

            // A server request resets the flag only outside the transition time. During transition
            // the stored server key state is kept.
            boolean serverAuthKeyExchange = header.getServerAuthKeyExchange().getValue();
            boolean serverAuthKeyInTransitionTime = getRecord().isServerAuthKeyInTransitionTime();

            if (serverAuthKeyExchange && !serverAuthKeyInTransitionTime) {
                // the server asks for a new key exchange outside the transition time
                getRecord().setServerAuthKeyExchanged(false);
            }

            boolean mobileAuthKeyExchange = header.getMobileAuthKeyExchange().getValue();
            // A mobile request always resets its flag; no transition time applies.
            if (mobileAuthKeyExchange) {
                getRecord().setMobileAuthKeyExchanged(false);
            }

            // if the record doesn't have the flags that indicate the mobile and
            // server have finished exchanging their keys
            if (!getRecord().getServerAuthKeyExchanged() || !getRecord().getMobileAuthKeyExchanged()) {
                // save the current state
                recordManager.save(getRecord());
                // Saved only when an exchange is pending, so the reset flags persist; a fully
                // exchanged record is not rewritten.
                willExchange = true;
            }
        }
        // Always false for server id 0 or message type 25, and the record is then never loaded.
        return willExchange;
    }

    /**
     * Gets the record for current server.
     * 
     * @return serverRecord instance
     */
    private ServerRecord getRecord() {
        // Get the record for the information about the current Server
        if (record == null) {
            // Loaded lazily from the cache, so messages skipped above never touch it.
            int serverId = header.getServerInfo().getServerId().getValue();
            record = serverCache.pull(serverId);
        }
        return record;
    }
}
