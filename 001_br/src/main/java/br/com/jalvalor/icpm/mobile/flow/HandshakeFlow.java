/*
 * Registers a server by sending it a handshake response. showInitialScreen stops polling, applies
 * updateServerUri to the cached server record, persists it and shows a waiting screen. The
 * PROCESSING_1 handler then sends the message. On success, sendListener persists the record and
 * advances; on failure it reverts the URI and offers a retry. The FINISHING handler marks the
 * record active and refreshes polling before FINISHED kills the flow. configure must run first,
 * because every step reads the server id from the wrapper it stores; mssRecord is shared between
 * the initial screen and the listener.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.HandshakeResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.communication.polling.PollingManager;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.interfaces.ServerCache;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.wrappers.HandshakeMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

public class HandshakeFlow extends BaseFlow {
    /**
     * Set by configure; its server id selects both the cached record and the destination of the
     * send.
     */
    private HandshakeMsgWrapper wrapper;
    /**
     * Pulled in showInitialScreen and saved again by onSent; onError replaces it with a fresh pull
     * before reverting its URI.
     */
    private ServerRecord mssRecord;
    private ServerCache serverCache = CDI.inject(ServerCache.class);

    private StatusHandler sendingHandler = new StatusHandler() {
        @Override
        public void handle(ProcessStatus status, ViewAnimation anim) {
            IcpmMessage message = new IcpmMessage(new MobileHeader(
                            8,
                            26,
                            0,
                            0,
                            getUserId(),
                            null),
                    new HandshakeResponseBody());

            // The outcome is reported through sendListener, not returned here.
            communicator.send(message, wrapper.getMssId(), getSendMode(), 0, sendListener);
        }
    };

    private StatusHandler successHandler = new StatusHandler() {
        @Override
        public void handle(ProcessStatus status, ViewAnimation anim) {
            clearPassword();
            // These locals shadow the fields, so the record activated here is a fresh pull from
            // the cache rather than the one held in mssRecord.
            final ServerCache serverCache = CDI.inject(ServerCache.class);
            final ServerRecord mssRecord = serverCache.pull(wrapper.getMssId());
            mssRecord.setActive(true);
            recordManager.save(mssRecord);
            // The result is null-checked, so polling is refreshed only when a PollingManager could
            // be injected.
            PollingManager pollingManager = CDI.inject(PollingManager.class, false);
            if (pollingManager != null)
                pollingManager.refresh();
            Log.trace(this, "Server registered.");
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
            }

            advanceStatus();
        }
    };

    private Controller acceptCtrl = new Controller() {

        @Override
        public void ok(final Object returnValue) {
            try {
                advanceStatus();
            } catch (final RecordException e) {
                // A RecordException from advancing is rethrown unchecked with the session-key
                // message.
                throw new EsecRuntimeException("Could not find the session key", e);
            }
        }

        @Override
        public void cancel(final Object returnValue) {
            doAction(ACTION.KILL_FLOW);
        }

        @Override
        public void hardBack() {
            cancel(null);
        }
    };

    /**
     * Controller for the waiting screen: ok and cancel do nothing, and back delegates to cancel,
     * so every input is ignored.
     */
    private Controller waitingCtrl = new Controller() {
        @Override
        public void ok(Object returnValue) { }

        @Override
        public void hardBack() {
            cancel(null);
        }

        @Override
        public void cancel(Object returnValue) { }
    };

    private NetworkListener sendListener = new NetworkListener() {
        // Per-listener flag so the SMS confirmation is requested at most once, even when later
        // sending attempts also go by SMS.
        boolean alreadyConfirmSMS;

        @Override
        public void onSent() {
            // Persists the record updated in showInitialScreen, removes the waiting screen, then
            // moves on.
            recordManager.save(mssRecord);
            viewFactory.popView();
            advanceStatus();
        }

        @Override
        public void onSending(int attemp, boolean sms, Pausable flow) {
            if (sms && !alreadyConfirmSMS) {
                confirmSmsIfNeeded(flow);
                alreadyConfirmSMS = true;
            }
        }

        @Override
        public void onReceive(Message msg) {
        }

        @Override
        public void onError(NetworkException ex) {
            mssRecord = serverCache.pull(wrapper.getMssId());
            // Reverses the URI change made in showInitialScreen; saving and then refreshing the
            // cache keeps storage and cache in step with the reverted record.
            undoServerUri(mssRecord);
            recordManager.save(mssRecord);
            serverCache.refresh();
            Log.error(this, "Handshake Failed", ex);
            showFailedScreen(ResourceBundle.get("handshake_error.title"), ResourceBundle.get("handshake_error.message.response_not_sent"),
                    ex,
                    ACTION.REPEAT,
                    ACTION.KILL_FLOW);
        }
    };

    @Override
    public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener listener) {
        super.init(wrapper, record, listener, 1, waitingCtrl,
                ResourceBundle.get("handshake_waiting.title"),
                ResourceBundle.get("command.cancel"),
                ACTION.START,
                new StatusHandlers() {{
                    add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), true);
                    add(ProcessStatus.PROCESSING_1, sendingHandler, false);
                    add(ProcessStatus.FINISHING, successHandler, true);
                    add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.KILL_FLOW), false);
                }});
        // The cast comes after init; a wrapper of any other type throws ClassCastException here.
        this.wrapper = (HandshakeMsgWrapper) wrapper;
    }

    @Override
    public void showInitialScreen() {
        // Polling is stopped before the server record is changed.
        communicator.stopPolling();

        mssRecord = serverCache.pull(wrapper.getMssId());
        updateServerUri(mssRecord);

        recordManager.save(mssRecord);
        // The cache is refreshed after the save, the same order onError uses.
        serverCache.refresh();

        displayWaitingScreen(FW, ResourceBundle.get("handshake_waiting.message.sending_approval"), 1);
        advanceStatus();
    }
}
