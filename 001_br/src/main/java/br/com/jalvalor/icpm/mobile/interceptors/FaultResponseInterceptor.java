/*
 * Reacts to a network error for which a server returned a fault, trying key recovery before
 * reporting the error to the caller's listener. Fault 424 regenerates the device key pair when the
 * cached server has id 0. For any other server, 424 clears that server's exchanged-auth-key flag
 * and sends an empty request. Fault 425 regenerates the device key pair for the server record with
 * id 0. Key regeneration leads to a transport key exchange request, and each path ends in a call
 * to the caller's listener's onError. Any other exception or fault code goes straight to that
 * listener.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.EmptyRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ExchangeTransportKeyRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.Encrypter;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.signer.DeviceKeyCSR;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

public class FaultResponseInterceptor {
    private ServerCache serverCache = CDI.inject(ServerCache.class);
    private Communicator communicator = CDI.inject(Communicator.class);
    private Encrypter encrypter = CDI.inject(Encrypter.class);
    private ConfigService configService = CDI.inject(ConfigService.class);
    /**
     * Built by a field initializer before the constructor assigns exception and listener; it reads
     * those fields only when called, so they are set by then.
     */
    private ResultListener genKeyListener = new ResultListener() {

        public void onFinished(Object returnValue) {
            Log.trace(this, "Device key successfully regenerated.");

            DeviceKeyCSR deviceKeyCSR = (DeviceKeyCSR) returnValue;

            // Sends the new device public key and its signature from the CSR to the server; the
            // reply arrives in sendListener.
            Message exchangeKeyRequest = new IcpmMessage(new MobileHeader(
                    8,
                    37, 0, 0L,
                    getUserId(), null),
                    new ExchangeTransportKeyRequestBody(deviceKeyCSR.getPublicKey(),
                            deviceKeyCSR.getSignature()));

            communicator.send(exchangeKeyRequest, 0, getSendMode(), 0, sendListener);

        }

        public void onFailed(Exception e) {
            Log.error(this, "Error renewing device certificate, aborting FaultResponse processing", e);
            // Reports the original network exception, not the regeneration failure e, which is
            // only logged.
            listener.onError(exception);
        }

    };
    private NetworkListener sendListener = new NetworkListener() {

        public void onSending(int attempts, boolean isSms, Pausable sender) {
        }

        public void onSent() {
        }

        public void onReceive(Message message) {
            if (Log.isTraceEnabled()) {
                Log.trace(this, "Key exchanged: " + message);
            }
            // After a reply, the caller still receives the original exception through onError.
            listener.onError(exception);
        }

        public void onError(NetworkException exception) {
            Log.error(this, "Error exchanging keys", exception);
            // The parameter shadows the field, so here the caller receives the new send error
            // instead of the original one.
            listener.onError(exception);
        }

    };

    private NetworkException exception;
    private NetworkListener listener;

    public FaultResponseInterceptor(NetworkException exception, NetworkListener listener) {
        this.exception = exception;
        this.listener = listener;
    }

    public void onMessage() {
        try {
            if (exception instanceof NetworkServerException) {
                NetworkServerException serverException = (NetworkServerException) exception;
                switch (serverException.getFaultCode()) {
                case 424: {
                    Log.trace(this, "Handling FaultCode.KEY_EXPIRED");
                    ServerRecord currentServer = serverCache.pull(InputMsgWrapper.serverIdOf(serverException.getResponseMessage()));
                    // A cached server with id 0 gets new device keys; any other server has its
                    // exchanged-auth-key flag cleared and is sent an empty request.
                    if (currentServer.getServerId() == 0) {
                        encrypter.regenerateDeviceKeyPair(currentServer, genKeyListener);
                    } else {
                        currentServer.setMobileAuthKeyExchanged(false);
                        IcpmMessage emptyRequest = new IcpmMessage(new MobileHeader(
                                8,
                                0, -1, -1L, getUserId(),
                                null), new EmptyRequestBody());
                        communicator.send(emptyRequest, 0, getSendMode(), 0, sendListener);
                    }
                    break;
                }
                case 425: {
                    Log.trace(this, "Handling FaultCode.KEY_REJECTED");
                    ServerRecord mccServerRecord = serverCache.pull(0);
                    encrypter.regenerateDeviceKeyPair(mccServerRecord, genKeyListener);
                    break;
                }
                default: {
                    listener.onError(exception);
                    break;
                }
                }
            } else {
                listener.onError(exception);
            }
        } catch (Exception e) {
            // Any failure, such as a missing cache entry or a non-numeric user id, falls back to
            // reporting the original exception.
            Log.error(this, "Error trying to process faultResponse", e);
            listener.onError(exception);
        }
    }

    /**
     * Long.parseLong throws NumberFormatException if the configured user id is null or not
     * numeric.
     */
    private long getUserId() {
        return Long.parseLong(configService.get(ConfigOption.USER_ID));
    }

    private SendMode getSendMode() {
        return SendMode.of(configService.get(ConfigOption.SEND_MODE));
    }

}
