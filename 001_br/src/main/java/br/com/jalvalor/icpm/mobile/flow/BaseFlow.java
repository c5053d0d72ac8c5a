/*
 * Runs a user flow as a status machine. Each ProcessStatus ordinal maps to a handler in a 23-slot
 * table, and doAction turns integer action codes into steps forward, back or in place, then runs
 * the handler of the status it lands on. init fills the wrapper, record, listener, handler table
 * and waiting-screen parameters, and inject pulls the services from CDI. start opens the flow's
 * CDI context and runs the start action, and end tears it down and notifies the listener. Shared
 * controllers feed answers from password, question, SMS and connection screens, plus network
 * callbacks, back into doAction or repeatStatus, so each screen loops into the same machine.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextType;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.communication.SendMode;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkClientException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkIoException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.interfaces.Communicator;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.interfaces.CryptoService;
import br.com.jalvalor.icpm.mobile.interfaces.Encrypter;
import br.com.jalvalor.icpm.mobile.interfaces.FlowManager;
import br.com.jalvalor.icpm.mobile.interfaces.MessageService;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.kaspersky.KasperskyService;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.IcpmApplication;
import br.com.jalvalor.icpm.mobile.platform.ViewFactory;
import br.com.jalvalor.icpm.mobile.signer.PasswordWrapper;
import br.com.jalvalor.icpm.mobile.view.ChoosePasswordReturn;
import br.com.jalvalor.icpm.mobile.view.QuestionParameter;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.view.WaitingParameter;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.NullMsgWrapper;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.util.Arrays;
import esec.util.BooleanUtils;
import esec.util.ResourceBundle;

import java.util.Vector;

/**
 * Defines a basic Flow with some utilities<br>
 * <br>
 * The basic use is defining many process statuses and call one of
 * {@link #repeatStatus()}, {@link #advanceStatus()} or {@link #backStatus()}
 * to handle this statuses automatically with some shared objects between them.<br>
 * The main objects available for subclasses are declared as protected.
 *
 */
abstract class BaseFlow implements Flow {
    /**
     * Never null after init, because a NullMsgWrapper replaces a null argument; its stored status
     * is the progress saved to the record.
     */
    private InputMsgWrapper wrapper;
    private InputMsgRecord record;
    /**
     * May be null; when set, end passes this flow to its onFinished as the last teardown step.
     */
    private ResultListener listener;
    /**
     * One instance is shared by every waiting-screen call. Each display overwrites its text, step
     * and parameter object before the view is pushed or refreshed.
     */
    private WaitingParameter waitingParams;
    private int startAction;
    /**
     * Lazily cached from configuration by getSendMode or needSystemConfig. Configuration changes
     * are only seen after reloadSendMode.
     */
    private SendMode sendMode;
    private int contextId;
    /**
     * Status this flow is at right now. It can differ from the wrapper's stored status, because
     * saveStatus only writes forward moves.
     */
    private ProcessStatus currentStatus;
    /**
     * Lookup table from status ordinal to handler; setStatus and all the stepping methods read it,
     * so init must set it before setStatus runs.
     */
    private StatusHandlers handlers;

    /**
     * Selects which password path enterPasswdCtrl takes; set by the loadPassword...Action methods
     * just before a password screen is pushed.
     */
    private boolean inHardware = false;

    // for use in subclasses
    protected ViewFactory viewFactory;
    protected RecordManager recordManager;
    protected Communicator communicator;
    protected Encrypter encrypter;
    protected MessageService messageService;
    protected ConfigService configService;
    protected Platform platform;
    protected FlowManager flowManager;
    protected CryptoService crypto;

/********************************************************************************************
 * Controller Definitions
 ********************************************************************************************/

    protected class ParameterizedController
    implements Controller {
        /**
         * Set only by showFailedScreen (true) and showConfirmScreen (false), so a later
         * showInformationScreen on the same controller keeps the last value.
         */
        private boolean isFailed;
        private int okAction;
        private int cancelAction;

        /**
         * Both buttons default to ending the flow with status DEAD.
         */
        public ParameterizedController() {
            this.okAction     = ACTION.KILL_FLOW;
            this.cancelAction = ACTION.KILL_FLOW;
        }

        public ParameterizedController(int okAction, int cancelAction) {
            this.okAction     = okAction;
            this.cancelAction = cancelAction;
        }

        public void ok(Object returnValue) {
            // The return value from the view is ignored; only the stored action code counts.
            doAction(this.okAction);
        }
        public void cancel(Object returnValue) {
            // Only a failed screen dismissed with a kill action reports fault 440 with the user id
            // and original message. A failed screen whose cancel is END_FLOW, as in
            // smsCtrl.cancel, reports nothing.
            if (this.isFailed && this.cancelAction == ACTION.KILL_FLOW) {
                FaultCodeDispatcher.dispatchFault(communicator, 440,
                        getUserId(), wrapper.getMessage());
            }
            doAction(this.cancelAction);
        }
        public void hardBack() {
            // A hardware back press acts as cancel with no return value.
            cancel(null);
        }

        public int getOkAction() {
            return this.okAction;
        }
        public void setOkAction(int okAction) {
            this.okAction = okAction;
        }
        public int getCancelAction() {
            return this.cancelAction;
        }
        public void setCancelAction(int cancelAction) {
            this.cancelAction = cancelAction;
        }

        public void setIsFailed(boolean isFailed) {
            this.isFailed = isFailed;
        }
    }

    /**
     * Handles the choose-password screen. The view returns a ChoosePasswordReturn holding the
     * password and its confirmation as char arrays.
     */
    private ParameterizedController choosePasswdCtrl = new ParameterizedController() {
        @Override
        public void ok(Object returnValue) {
            // Any previously held password is wiped before the new input is checked, so a rejected
            // entry leaves no password set.
            PasswordWrapper.clearPassword();

            ChoosePasswordReturn ret = (ChoosePasswordReturn) returnValue;
            // Under 8 characters, for example a 7-char entry, shows an error whose OK repeats the
            // current status, which shows the screen again.
            if (ret.password.length < 8) {
                showInformationScreen(ResourceBundle.get("choose_password_error.title"),
                        ResourceBundle.get("choose_password_error.message.password_size"),
                        ACTION.REPEAT);
            } else if (!Arrays.equals(ret.password, ret.confirmation)) {
                showInformationScreen(ResourceBundle.get("choose_password_error.title"),
                        ResourceBundle.get("choose_password_error.message.confirmation_wrong"),
                        ACTION.REPEAT);
            } else {
                // The password is stored and marked validated before the status handler is re-run,
                // so the handler now finds a password available.
                PasswordWrapper.setPassword(ret.password);
                try {
                    PasswordWrapper.setValidated();
                    repeatStatus();
                } catch (InternalErrorException e) {
                    showInformationScreen(ResourceBundle.get("choose_password_error.title"),
                            e.getText(), ACTION.END_FLOW);
                }
            }
        }
        @Override
        public void cancel(Object returnValue) {
            // The inherited cancel runs the configured cancel action first; end then always runs,
            // whatever that action was.
            super.cancel(returnValue);
            end();
        }
        @Override
        public void hardBack() {
            cancel(null);
        }
    };

    /**
     * Handles the enter-password screen. Its cancel action is set by
     * loadPasswordFromHardwareAction or loadPasswordFromSoftwareAction before the view is pushed.
     */
    private ParameterizedController enterPasswdCtrl = new ParameterizedController() {
        @Override
        public void ok(Object returnValue) {
            char[] passwd = (char[])returnValue;
            // A waiting screen at step 0 covers the check, which may finish asynchronously through
            // checkPasswdListener.
            displayWaitingScreen(FW, ResourceBundle.get("enter_password_waiting.message"), 0);
            Log.debug(this, "Starting check password...");
            // The password is stored before it is verified. checkPasswdListener clears it again if
            // it proves wrong or the check fails.
            PasswordWrapper.setPassword(passwd);

            if (inHardware == false) {
                // The software path hands the check to the encrypter; the result arrives in
                // checkPasswdListener, not here.
                encrypter.checkPassword(passwd, wrapper, checkPasswdListener);
            } else {
                // the hardware password is not checked
                try {
                    PasswordWrapper.setValidated();
                } catch (InternalErrorException e) {
                    showInformationScreen(ResourceBundle.get("choose_password_error.title"),
                            e.getText(), ACTION.END_FLOW);
                    // Return so that repeatStatus does not run after the validation failure
                    // screen.
                    return;
                }
                repeatStatus();
            }
        }
    };

    /**
     * Receives the encrypter's password check. The result is expected to be a Boolean.
     */
    private ResultListener checkPasswdListener = new ResultListener() {
        public void onFinished(Object returnValue) {
            Boolean ret = (Boolean) returnValue;
            // On success the current status handler is re-run, now with a validated password.
            if (ret) {
                try {
                    PasswordWrapper.setValidated();
                    repeatStatus();
                } catch (InternalErrorException e) {
                    onFailed(e);
                }
            } else {
                PasswordWrapper.clearPassword();
                showInformationScreen(ResourceBundle.get("enter_password_error.title"),
                        ResourceBundle.get("enter_password_error.message.wrong_password"),
                        ACTION.REPEAT);
            }
        }
        public void onFailed(final Exception exception) {
            Log.error(this, "Failed to check password", exception);

            PasswordWrapper.clearPassword();
            String title = ResourceBundle.get("enter_password_error.title");
            String text = ResourceBundle.get("enter_password_error.message.wrong_password");
            // An InternalErrorException supplies its own text; any other exception shows the
            // generic wrong-password message.
            if (exception instanceof InternalErrorException) {
                text = ((InternalErrorException) exception).getText();
            }
            showInformationScreen(title, text, ACTION.REPEAT);
        }
    };

    /**
     * Network callback that runs one action on success and maps fault codes to messages through
     * two parallel arrays.
     */
    protected class ParameterizedNetworkListener
    implements NetworkListener {
        private final int sentAction;
        /**
         * codes[i] pairs with messages[i]; messages must be at least as long as codes for the
         * lookup to work.
         */
        public final int[] codes;
        public final String[] messages;

        public ParameterizedNetworkListener(int sentAction, int[] faultCodes, String[] errorMessages) {
            this.sentAction = sentAction;
            this.codes = faultCodes;
            this.messages = errorMessages;
        }

        public void onSending(int attempts, boolean isSms, Pausable sender) {
            // alreadyConfirmedSMS belongs to the flow, not the listener, so only the first SMS
            // send in the whole flow can ask for confirmation. The flag is set even when
            // confirmation is switched off in configuration.
            if (isSms && !alreadyConfirmedSMS) {
                confirmSmsIfNeeded(sender);
                alreadyConfirmedSMS = true;
            }
        }

        public void onSent() {
            doAction(this.sentAction);
        }

        public void onError(NetworkException exceptions) {
            String errorMessage;

            // The exception class picks the message key. For example, a NetworkIoException selects
            // "alert.error.not_connected".
            if (exceptions instanceof NetworkClientException) {
                errorMessage = ResourceBundle.get("alert.error.message_not_sent");
            } else if (exceptions instanceof NetworkIoException) {
                errorMessage = ResourceBundle.get("alert.error.not_connected");
            } else if (exceptions instanceof NetworkServerException) {
                NetworkServerException serverException = (NetworkServerException) exceptions;
                int faultCode = serverException.getFaultCode();

                // A server fault code of -1 shows the generic server error instead of a table
                // lookup.
                if (faultCode == -1) {
                    errorMessage = ResourceBundle.get("alert.error.server_error");
                } else {
                    errorMessage = getFaultCodeError(faultCode);
                }
            } else {
                errorMessage = ResourceBundle.get("alert.error.unknown_error");
            }

            // Try again repeats the current status. Cancel kills the flow, and because
            // showFailedScreen marks helperCtrl failed, that cancel also reports fault 440.
            showFailedScreen(
                    ResourceBundle.get("alert.error"),
                    errorMessage,
                    exceptions,
                    ACTION.REPEAT,
                    ACTION.KILL_FLOW);
        }

        public void onReceive(Message message) {
            // Messages whose type value is 1 are dropped. Others are re-encoded with the unaligned
            // PER stream and passed to messageService as raw bytes.
            if (message != null
                    && InputMsgWrapper.typeOf(message).getValue() != 1) {
                UperOutputStream out = new UperOutputStream();
                message.encode(out);
                messageService.processMessage(out.toByteArray(), false);
            }
        }

        void showFaultCodeError(Message message) {
            // The caller must pass a message whose body is a FaultResponseBody, or the cast
            // throws.
            FaultResponseBody fault = (FaultResponseBody) message.getBody();
            int faultCode = fault.getFaultCode().getValue();
            String errorMessage = getFaultCodeError(faultCode);

            showFailedScreen(ResourceBundle.get("alert.error"), errorMessage, null, ACTION.REPEAT, ACTION.KILL_FLOW);
        }

        /**
         * Linear search; the first matching index wins. For example, codes {10, 20}, messages
         * {"a", "b"} and fault 20 return "b", while fault 30 returns the unexpected-error text.
         */
        private String getFaultCodeError(int faultCode) {
            String errorMessage;
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] == faultCode) {
                    errorMessage = messages[i];
                    return errorMessage;
                }
            }

            errorMessage = ResourceBundle.get("alert.error.unexpected_error");

            return errorMessage;
        }
    }

/********************************************************************************************
 * Action Handler Definitions
 ********************************************************************************************/

    protected interface StatusHandler {
        /**
         * Runs the work of one status; anim is the transition to use for any view it pushes.
         */
        void handle(ProcessStatus status, ViewAnimation anim);
    }

    /**
     * Handler that ignores the status and animation and just runs a fixed action code.
     */
    protected class ParameterizedHandler
    implements StatusHandler {
        private int myAction;

        public ParameterizedHandler(int action) {
            this.myAction = action;
        }

        public void handle(ProcessStatus status, ViewAnimation anim) {
            doAction(myAction);
        }
    }

    /**
     * Table entry. Persistent entries are written to the record by setStatus, and they are the
     * only stopping points for backStatus.
     */
    private final static class StatusInfo {
        public final StatusHandler handler;
        public final boolean isPersistent;

        public StatusInfo(StatusHandler handler, boolean isPersistent) {
            this.handler = handler;
            this.isPersistent = isPersistent;
        }
    }

    protected class StatusHandlers {
        /**
         * Indexed by status ordinal; setSize fills unregistered slots with null, and the stepping
         * loops skip those.
         */
        private Vector<StatusInfo> handlers = new Vector<StatusInfo>();

        public StatusHandlers() {
            // Slot 0 starts the flow and slot 22 ends it, both persistent. So a forward search
            // always stops by slot 22, and a backward search starting above 0 always stops by slot
            // 0.
            handlers.setSize(23);
            handlers.setElementAt(new StatusInfo(new ParameterizedHandler(ACTION.START), true), 0);
            handlers.setElementAt(new StatusInfo(new ParameterizedHandler(ACTION.END_FLOW), true), 22);
        }

        public StatusHandlers add(ProcessStatus status, StatusHandler handler, boolean isPersistent) {
            // Overwrites any entry in the slot, including the two defaults, and returns this for
            // chaining.
            handlers.setElementAt(new StatusInfo(handler, isPersistent), status.ordinal);
            return this;
        }

        public StatusInfo get(ProcessStatus status) {
            return handlers.elementAt(status.ordinal);
        }

        /**
         * Raw index access used by the stepping loops. Vector.elementAt throws
         * ArrayIndexOutOfBoundsException for an index outside 0..22.
         */
        public StatusInfo get(int index) {
            return handlers.elementAt(index);
        }
    }

    /**
     * Fluent wrapper over a fresh StatusHandlers that already holds the default slots 0 and 22.
     */
    protected class StatusHandlersBuilder {
        private StatusHandlers statusHandlers = new StatusHandlers();

        public StatusHandlersBuilder add(ProcessStatus status, StatusHandler handler, boolean isPersistent) {
            statusHandlers.add(status, handler, isPersistent);
            return this;
        }

        public StatusHandlers build() {
            return statusHandlers;
        }
    }

    /**
     * Distinct action codes understood by doAction. Any other int passed there throws
     * IllegalStateException.
     */
    protected static final class ACTION {
        static final int INIT_SCREEN = 0xba01;
        static final int POP_SCREEN  = 0xba02;
        static final int WAIT_SCREEN = 0xba03;
        static final int BACK        = 0xba04;
        static final int REPEAT      = 0xba05;
        static final int ADVANCE     = 0xba06;
        static final int FORWARD     = 0xba07;
        static final int START       = 0xba08;
        static final int RESTART     = 0xba09;
        static final int FINISH      = 0xba10;
        static final int END_FLOW    = 0xba11;
        static final int KILL_FLOW   = 0xba12;
        static final int EXPLODE     = 0xba13;
    }

    /**
     * Short aliases for the forward and backward view transitions.
     */
    protected static final ViewAnimation FW = ViewAnimation.FORWARD_ANIMATION;
    protected static final ViewAnimation BK = ViewAnimation.BACKWARD_ANIMATION;

/********************************************************************************************
 * Common Flow Logic
 ********************************************************************************************/

    protected void init(InputMsgWrapper wrapper, InputMsgRecord maybeRecord,
            ResultListener maybeListener, int totalSteps, Controller waitingCtrl,
            String waitingTitleText, String waitingCancelText, int startAction,
            StatusHandlers statusHandlers) {
        // A null wrapper is replaced so later calls such as getStatus and getRecord need no null
        // checks.
        this.wrapper  = wrapper == null ? new NullMsgWrapper() : wrapper;
        this.record   = maybeRecord;
        this.listener = maybeListener;
        this.handlers = statusHandlers;

        // The handler table is assigned first because setStatus reads it. Since current and stored
        // status are equal here, saveStatus finds no forward move and writes nothing.
        setStatus(this.wrapper.getStatus());
        this.waitingParams = (WaitingParameter) new WaitingParameter(waitingCtrl, totalSteps)
                .setTitleText(waitingTitleText).setCancelText(waitingCancelText);
        this.startAction = startAction;
    }

    protected void init(InputMsgWrapper wrapper, InputMsgRecord maybeRecord,
            ResultListener maybeListener, int totalSteps, Controller waitingCtrl, boolean disableCancel,
            String waitingTitleText, String waitingCancelText, int startAction,
            StatusHandlers statusHandlers) {
        this.wrapper  = wrapper == null ? new NullMsgWrapper() : wrapper;
        this.record   = maybeRecord;
        this.listener = maybeListener;
        this.handlers = statusHandlers;

        setStatus(this.wrapper.getStatus());
        // disableCancel is stored as the waiting parameter object, but displayWaitingScreen with a
        // label resets it to null. displayWaitingScreenWithoutCancel sets it to true.
        this.waitingParams = (WaitingParameter) new WaitingParameter(waitingCtrl, totalSteps)
                .setTitleText(waitingTitleText).setCancelText(waitingCancelText)
                .setParameterObject(disableCancel);
        this.startAction = startAction;
    }

    /* ****************************************************************************************
     * Flow Interface Implementations
     */

    /**
     * Executes the action identified by <code>action</code>.<br>
     * The actions are listed in {@link #ACTION}<br>
     * <br>
     * This action uses the following declared objects:<br>
     * {@link #viewFactory}, {@link #waitingParams}
     *
     * @param action - The action code
     * @throws IllegalStateException if the code is unrecognized
     */
    protected void doAction(int action) {
        // Navigation cases move currentStatus and then run the handler of the new status; screen
        // cases only touch views; flow cases end the flow or the process.
        switch (action) {
        case ACTION.INIT_SCREEN:
            showInitialScreen();
            break;
        case ACTION.POP_SCREEN:
            viewFactory.popView();
            break;
        case ACTION.WAIT_SCREEN:
            displayWaitingScreen(BK);
            break;

        case ACTION.BACK:
            backStatus();
            break;
        case ACTION.REPEAT:
            repeatStatus();
            break;
        case ACTION.ADVANCE:
            advanceStatus();
            break;
        case ACTION.FORWARD:
            forwardStatus();
            break;

        case ACTION.START:
            // START and RESTART both go to STARTED and differ only in the animation handed to its
            // handler.
            setStatus(ProcessStatus.STARTED);
            handleStatus(ProcessStatus.STARTED, FW);
            break;
        case ACTION.RESTART:
            setStatus(ProcessStatus.STARTED);
            handleStatus(ProcessStatus.STARTED, BK);
            break;
        case ACTION.FINISH:
            setStatus(ProcessStatus.FINISHED);
            handleStatus(ProcessStatus.FINISHED, FW);
            break;

        case ACTION.END_FLOW:
            end();
            break;
        case ACTION.KILL_FLOW:
            // DEAD is set through setStatus, so it needs a registered handler slot. If that slot
            // is persistent, the record is saved before end runs.
            setStatus(ProcessStatus.DEAD);
            end();
            break;
        case ACTION.EXPLODE:
            // Terminates the whole JVM with status 1; nothing after this runs.
            System.exit(1);
            break;

        default:
            IllegalStateException e = new IllegalStateException("Unknown action: " + action);
            Log.error(this, "Unknown action: " + action, e);
            throw e;
        }
    }

    protected void doActionStart() {
        doAction(this.startAction);
    }

    public void start() {
        // The flow's CDI context is opened before the first action, and end closes it.
        CDI.startContext(this);
        doActionStart();
    }

    public void end() {
        // Teardown order: clear the push flag, wipe and unregister passwords, close the context,
        // reset the ending flag, then notify the listener last.
        IcpmApplication application = CDI.inject(IcpmApplication.class);
        application.setStartedByPush(false);
        clearPassword();
        PasswordWrapper.unregisterAll();
        CDI.endContext(this);
        application.setFlowEnding(false);

        if (listener != null) {
            listener.onFinished(this);
        }
    }

    public void endByExpiration() {
        // Reports fault 414 first, then shows a notice whose OK ends the flow.
        FaultCodeDispatcher.dispatchFault(communicator, 414,
                getUserId(), wrapper.getMessage());
        showInformationScreen(ResourceBundle.get("expired_message.title"),
                ResourceBundle.get("expired_message.description"), ACTION.END_FLOW);
    }

    public ContextType getContextType() {
        return ContextType.FLOW;
    }

    public int getContextId() {
        return contextId;
    }

    public void setContextId(int contextId) {
        this.contextId = contextId;
    }

    public InputMsgWrapper getWrapper() {
        return wrapper;
    }

    public InputMsgRecord getRecord() {
        return record;
    }

    public ResultListener getListener() {
        return listener;
    }

    protected ProcessStatus getStatus() {
        return currentStatus;
    }

    protected void setStatus(ProcessStatus status) {
        currentStatus = status;
        // Precondition: the status must have a handler registered, because its isPersistent flag
        // is read. Only persistent statuses reach the record.
        if (handlers.get(status).isPersistent) {
            saveStatus();
        }
    }

    protected void saveStatus() {
        // Progress is only written forward. For example, stored 2 and current 5 saves 5, but a
        // later move back to 1 leaves 5 in the record.
        if (wrapper.getRecord() != null
                && wrapper.getStatus().ordinal < currentStatus.ordinal) {
            try {
                wrapper.setStatus(currentStatus);
                recordManager.save(wrapper.getRecord());
            } catch (RecordException e) {
                Log.error(this, "Could not save state", e);
            }
        }
    }

    protected void advanceStatus() {
        try {
            // Steps to the next registered slot. For example, from ordinal 3 with slots 4 and 5
            // empty and slot 6 set, the flow moves to 6.
            int statusIndex = currentStatus.ordinal + 1;
            while (handlers.get(statusIndex) == null) ++statusIndex;
            setStatus(ProcessStatus.forOrdinal(statusIndex));
            handleStatus(getStatus(), FW);
        } catch (ArrayIndexOutOfBoundsException e) {
            doAction(ACTION.KILL_FLOW);
        }
    }

    protected void advanceStatusTo(ProcessStatus newStatus) {
        try {
            // Starts at the target itself, so a registered target is used as is and an empty one
            // moves on to the next registered slot.
            int statusIndex = newStatus.ordinal;
            while (handlers.get(statusIndex) == null) ++statusIndex;
            setStatus(ProcessStatus.forOrdinal(statusIndex));
            handleStatus(getStatus(), FW);
        } catch (ArrayIndexOutOfBoundsException e) {
            doAction(ACTION.KILL_FLOW);
        }
    }

    protected void forwardStatus() {
        // If no newer progress is stored, advance normally. Otherwise jump to the stored status
        // and rerun its handler.
        if (wrapper.getStatus().equals(currentStatus)) {
            advanceStatus();
        } else {
            setStatus(wrapper.getStatus());
            repeatStatus();
        }
    }

    protected void backStatus() {
        // Walks back to the nearest registered persistent slot. Non-persistent steps are skipped,
        // so going back never lands on a transient status.
        int statusIndex = currentStatus.ordinal - 1;
        while (handlers.get(statusIndex) == null || !handlers.get(statusIndex).isPersistent) {
            --statusIndex;
        }
        setStatus(ProcessStatus.forOrdinal(statusIndex));
        handleStatus(getStatus(), BK);
    }

    protected void backStatusTo(ProcessStatus newStatus) {
        // Starts at the target itself. If it is empty or not persistent, the nearest persistent
        // slot below it is used.
        int statusIndex = newStatus.ordinal;
        while (handlers.get(statusIndex) == null || !handlers.get(statusIndex).isPersistent) {
            --statusIndex;
        }
        setStatus(ProcessStatus.forOrdinal(statusIndex));
        handleStatus(getStatus(), BK);
    }

    protected void repeatStatus() {
        // Reruns the current handler with the backward animation and leaves the status unchanged.
        handleStatus(getStatus(), BK);
    }

    public void handleStatus(ProcessStatus status, ViewAnimation animation) {
        handlers.get(status).handler.handle(status, animation);
    }

    /**
     * -1 marks the mode as not yet computed; getAuthMode fills it on first use.
     */
    private int authMode = -1;
    protected long getUserId() {
        // Long.parseLong throws NumberFormatException if the stored id is missing or not numeric.
        return Long.parseLong(configService.get(ConfigOption.USER_ID));
    }

    protected boolean isUserRegistered() {
        String userId = configService.get(ConfigOption.USER_ID);
        // Null, empty and the literal "-1" all count as not registered.
        return userId != null && !userId.isEmpty() && !userId.equals("-1");

    }

    protected String getOldDeviceAlias() {
        String deviceAlias = configService.get(ConfigOption.PHONE_NUMBER);
        String oldDeviceAlias = configService.get(ConfigOption.OLD_DEVICE_ALIAS);
        // An old alias equal to the current phone number is reported as empty. For example, "A"
        // and "A" give "", while "A" and "B" give "B".
        if (deviceAlias.equals(oldDeviceAlias)) {
            oldDeviceAlias = "";
        }
        return oldDeviceAlias;
    }

  /* ****************************************************************************************
   * Miscellaneous Logic
   */
    protected boolean needPasswordFromHardware() {
        return PasswordWrapper.needPassword(true);
    }

    protected boolean needPasswordFromSoftware() {
        return PasswordWrapper.needPassword(false);
    }

    protected void loadPasswordFromHardware() {
        // When cancel in enter password screen pass by parameter whether continue to the next step or not.
        loadPasswordFromHardwareAction(ACTION.RESTART);
    }

    protected void loadPasswordFromSoftware() {
        // When cancel in enter password screen pass by parameter whether continue to the next step or not.
        loadPasswordFromSoftwareAction(ACTION.RESTART);
    }

    protected void loadPasswordFromHardwareAction(int cancelAction) {
        // Because inHardware is set to true just above, the check below always falls to the
        // enter-password branch here.
        inHardware = true;

        boolean appSecure = checkAppProtection();
        // If self-defense fails, checkAppProtection has already pushed an exit notice, so no
        // password screen is shown.
        if (appSecure) {
            if (inHardware == false && !encrypter.hasPassword()) {
                choosePasswdCtrl.setCancelAction(cancelAction);
                ViewParameters params = new ViewParameters(choosePasswdCtrl).setParameterObject(new Boolean(inHardware));
                viewFactory.pushView(ViewType.CHOOSE_PASSWORD, params, FW);
            } else {
                enterPasswdCtrl.setCancelAction(cancelAction);
                ViewParameters params = new ViewParameters(enterPasswdCtrl).setParameterObject(new Boolean(inHardware));
                viewFactory.pushView(ViewType.ENTER_PASSWORD, params, FW);
            }
        }
    }

    protected void loadPasswordFromSoftwareAction(int cancelAction) {
        inHardware = false;

        boolean appSecure = checkAppProtection();
        if (appSecure) {
            // With inHardware false, the choose-password screen appears only when the encrypter
            // holds no password yet; otherwise the user enters the existing one.
            if (inHardware == false && !encrypter.hasPassword()) {
                choosePasswdCtrl.setCancelAction(cancelAction);
                ViewParameters params = new ViewParameters(choosePasswdCtrl).setParameterObject(new Boolean(inHardware));
                viewFactory.pushView(ViewType.CHOOSE_PASSWORD, params, FW);
            } else {
                enterPasswdCtrl.setCancelAction(cancelAction);
                ViewParameters params = new ViewParameters(enterPasswdCtrl).setParameterObject(new Boolean(inHardware));
                viewFactory.pushView(ViewType.ENTER_PASSWORD, params, FW);
            }
        }
    }

    private boolean checkAppProtection() {
        KasperskyService kasperskyService = CDI.inject(KasperskyService.class, false);
        boolean runSelfDefense;
        // Self-defense runs only in release builds with an available and active service. In every
        // other case the check passes.
        if (IcpmConstants.RELEASE_BUILD && kasperskyService != null && kasperskyService.isActive()) {
            runSelfDefense = kasperskyService.runSelfDefense();
            if ( ! runSelfDefense ) {
                // OK on this notice exits the process through the EXPLODE action.
                showInformationScreen(ResourceBundle.get("alert.error"),
                        ResourceBundle.get("alert.error.pirated_copy"),
                        ACTION.EXPLODE);
            }
        } else { // Kaspersky module not available, inactive or not a release build
            runSelfDefense = true;
        }
        return runSelfDefense;
    }

    protected char[] getPassword(boolean isHardware) {
        return PasswordWrapper.getPassword(isHardware);
    }

    protected void setPassword(char[] password) {
        PasswordWrapper.setPassword(password);
    }

    protected void clearPassword() {
        PasswordWrapper.clearPassword();
    }

    protected String getOrGenerateRandomPassword() {
        String randomPassword = configService.get(ConfigOption.RANDOM_PASSWORD);
        // Generated on first use and stored in configuration, so later calls return the same
        // value.
        if (randomPassword.isEmpty()) {
            randomPassword = this.crypto.generateRandomPassword();
            this.configService.set(ConfigOption.RANDOM_PASSWORD, randomPassword);
        }
        return randomPassword;
    }

    protected int getAuthMode() {
        if (authMode == -1) {
            // Cached after the first call, so a later change to the license option is not seen by
            // this flow.
            if ((configService.get(ConfigOption.KASPERSKY_LICENSE)).equals("true")) {
                authMode = 2;
            } else {
                authMode = 0;
            }
        }

        return authMode;
    }

    protected SendMode getSendMode() {
        if (sendMode == null) {
            reloadSendMode();
        }
        return sendMode;
    }

    protected void reloadSendMode() {
        // Re-reads the option; call this after the send mode changes in configuration, as
        // smsCtrl.cancel does, to refresh the cache.
        sendMode = SendMode.of(configService.get(ConfigOption.SEND_MODE));
    }

    protected boolean needSystemConfig() {
        if (sendMode == null) {
            reloadSendMode();
        }

        // True only when SMS-only mode is off, there is no connection, the device offers a config
        // view, and this flow has not asked before.
        return    this.sendMode != SendMode.ONLY_SMS
               && !communicator.isConnected()
               && viewFactory.hasView(ViewType.SYSTEM_CONFIG)
               && !alreadyAskedSystemConfig;
    }

    protected void loadSystemConfig() {
        if (viewFactory.hasView(ViewType.SYSTEM_CONFIG)) {
            ViewParameters params = new ViewParameters(httpCtrl)
                    .setTitleText(ResourceBundle.get("no_connection.title"))
                    .setCustomText(ResourceBundle.get("no_connection.message.wanna_connect"));
            viewFactory.pushView(ViewType.NO_CONNECTION, params, FW);

            // Set so that needSystemConfig returns false for the rest of this flow, which means
            // the question is asked at most once.
            alreadyAskedSystemConfig = true;
        }
    }

    protected boolean confirmSmsIfNeeded(Pausable sender) {
        boolean result = true;
        if (BooleanUtils.parseBoolean(configService.get(ConfigOption.CONFIRM_SMS))) {
            // The sender is kept for smsCtrl, which resumes or cancels it once the user answers.
            this.sender = sender;
            if (sender != null) {
                // Sending is held while the question is shown; a null sender is allowed, and then
                // a yes answer repeats the status instead.
                sender.pause();
            }
            ViewParameters params;
            params = new ViewParameters(smsCtrl).setTitleText(ResourceBundle.get("alert.ask"))
                    .setCustomText(ResourceBundle.get("alert.ask.allow_sms"))
                    .setOkText(ResourceBundle.get("command.yes"))
                    .setCancelText(ResourceBundle.get("command.no"));
            params.setParameterObject(new QuestionParameter(true));

            viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
        } else {
            // False means confirmation is off in configuration and no question was shown.
            result = false;
        }
        return result;
    }

    boolean verifyFaultResponse(Message message) {
        return verifyFaultResponse(message, ACTION.RESTART);
    }

    boolean verifyFaultResponse(Message message, int okAction) {
        boolean result;
        // Returns true when the message is a fault and a notice has been shown. The notice's OK
        // runs okAction, which is RESTART for the one-argument overload.
        if (message.getBody() instanceof FaultResponseBody) {
            String title = ResourceBundle.get("alert.error");
            String faultMessage;

            int faultCode = ((FaultResponseBody)message.getBody()).getFaultCode().getValue();

            // Codes 660 and 661 select specific message keys; every other fault code falls back to
            // the wrong-QR-code message.
            switch (faultCode) {
            case 660:
                faultMessage = ResourceBundle.get("import_certificate_error.message.cert_duplicated");
                break;
            case 661:
                faultMessage = ResourceBundle.get("general.error.wrong_subject");
                break;
            default:
                faultMessage = ResourceBundle.get("import_certificate_error.message.wrong_qrcode");
                break;
            }

            showInformationScreen(title, faultMessage, okAction);

            result = true;
        } else {
            result = false;
        }
        return result;
    }

    protected boolean isOnWaitingScreen() {
        return ViewType.WAITING_SCREEN == viewFactory.getCurrentViewType();
    }

    protected void displayWaitingScreen(ViewAnimation anim, String label, int step) {
        // Shared waitingParams are overwritten, and the null parameter object leaves cancel
        // enabled.
        waitingParams.setCustomText(label);
        waitingParams.setStep(step);
        waitingParams.setParameterObject(null);
        displayWaitingScreen(anim);
    }

    protected void displayWaitingScreenWithoutCancel(ViewAnimation anim, String label, int step) {
        waitingParams.setCustomText(label);
        waitingParams.setStep(step);
        waitingParams.setParameterObject(true);
        displayWaitingScreen(anim);
    }

    protected void displayWaitingScreen(ViewAnimation anim) {
        // Refreshes an open waiting screen instead of pushing a second one on top of it.
        if (isOnWaitingScreen()) {
            viewFactory.refresh(ViewType.WAITING_SCREEN, waitingParams);
        } else {
            viewFactory.pushView(ViewType.WAITING_SCREEN, waitingParams, anim);
        }
    }

    protected void showInformationScreen(String title, String text, int okAction) {
        // Only the OK action is set; cancelAction and isFailed keep whatever the last helper
        // screen left in the shared controller.
        helperCtrl.setOkAction(okAction);
        ViewParameters params = new ViewParameters(helperCtrl).setTitleText(title).setCustomText(text);
        viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);
    }

    protected void showFailedScreen(String title, String text, Exception exception,
            int tryAgainAction, int cancelAction) {
        // The stack trace is printed only with debug logging enabled.
        if (Log.isDebugEnabled() && exception != null) {
            exception.printStackTrace();
        }

        helperCtrl.setOkAction(tryAgainAction);
        helperCtrl.setCancelAction(cancelAction);
        // Marks the screen as failed, so cancelling with KILL_FLOW reports fault 440.
        helperCtrl.setIsFailed(true);
        ViewParameters params = new ViewParameters(helperCtrl)
        .setTitleText(title)
        .setCustomText(text)
        .setParameterObject(new QuestionParameter(exception))
        .setOkText(ResourceBundle.get("command.try_again"))
        .setCancelText(ResourceBundle.get("command.cancel"));

        viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
    }

    protected void showConfirmScreen(String title, String text, int yesAction, int noAction){
        helperCtrl.setOkAction(yesAction);
        helperCtrl.setCancelAction(noAction);
        // Clears the failed mark, so cancelling a confirmation never reports a fault.
        helperCtrl.setIsFailed(false);

        ViewParameters params = new ViewParameters(helperCtrl)
        .setTitleText(title)
        .setCustomText(text)
        .setOkText(ResourceBundle.get("command.ok"))
        .setCancelText(ResourceBundle.get("command.cancel"));

        viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
    }

    protected void updateServerUri(ServerRecord serverRecord){
        if(serverRecord.getHttpUri().startsWith("http://"))
            serverRecord.setHttpUri("https://" + serverRecord.getHttpUri().substring("http://".length()));
    }

    protected void undoServerUri(ServerRecord serverRecord){
        if(serverRecord.getHttpUri().startsWith("https://"))
            serverRecord.setHttpUri("http://" + serverRecord.getHttpUri().substring("https://".length()));
    }

    /**
     * One controller shared by the information, failed and confirm screens; each call overwrites
     * the actions set by the previous one.
     */
    private ParameterizedController helperCtrl = new ParameterizedController();

    private boolean alreadyAskedSystemConfig;
    Controller httpCtrl = new Controller() {
        public void ok(Object returnValue) {
            // Opens the system config view with no parameters or animation; declining repeats the
            // current status.
            viewFactory.pushView(ViewType.SYSTEM_CONFIG, null, null);
        }
        public void cancel(Object returnValue) {
            repeatStatus();
        }
        public void hardBack() {
            cancel(null);
        }
    };

    private Pausable sender = null;
    Controller smsCtrl = new Controller() {

        // A checked remember box turns off future SMS confirmations before the answer is acted on.
        public void ok(Object returnValue) {
            Boolean rememberme = (Boolean) returnValue;
            if (rememberme != null && rememberme) {
                configService.set(ConfigOption.CONFIRM_SMS, Boolean.FALSE.toString());
            }

            if (sender == null) {
                repeatStatus();
            } else {
                // Shows the waiting screen again and lets the paused send go on.
                displayWaitingScreen(BK);
                sender.resume();
            }
        }

        public void cancel(Object returnValue) {
            Boolean rememberme = (Boolean) returnValue;

            if (rememberme != null && rememberme) {
                // A checked remember box on refusal also switches to HTTP-only sending. It resets
                // HTTP tries to the option default and sets SMS tries to 0, but the cached
                // sendMode keeps its old value until reloadSendMode runs.
                configService.set(ConfigOption.CONFIRM_SMS, Boolean.FALSE.toString());
                configService.set(ConfigOption.SEND_MODE, SendMode.ONLY_HTTP.name);
                configService.set(ConfigOption.HTTP_TRIES, ConfigOption.HTTP_TRIES.getDefaultValue());
                configService.set(ConfigOption.SMS_TRIES, "0");
            }

            if (sender != null) {
                sender.cancel();
            }

            // Cancel here is END_FLOW, so dismissing this failed screen ends the flow without
            // reporting fault 440.
            showFailedScreen(ResourceBundle.get("alert.error"),
                    ResourceBundle.get("alert.error.message_not_sent"),
                    null,
                    ACTION.REPEAT, ACTION.END_FLOW);
        }

        public void hardBack() {
            // Back counts as "no" without remembering, so no configuration is changed.
            cancel(Boolean.FALSE);
        }
    };

    /**
     * Flow-wide flag read and set by every ParameterizedNetworkListener of this flow.
     */
    private boolean alreadyConfirmedSMS = false;

/********************************************************************************************
 * Policy Definitions
 ********************************************************************************************/

    public abstract void showInitialScreen();

    @Override
    public void inject() {
        // Every service field is null until this runs, so it must run before init or any action
        // that uses them.
        this.viewFactory = CDI.inject(ViewFactory.class);
        this.recordManager = CDI.inject(RecordManager.class);
        this.communicator = CDI.inject(Communicator.class);
        this.encrypter = CDI.inject(Encrypter.class);
        this.messageService = CDI.inject(MessageService.class);
        this.configService = CDI.inject(ConfigService.class);
        this.platform = CDI.inject(Platform.class);
        this.flowManager = CDI.inject(FlowManager.class);
        this.crypto = CDI.inject(CryptoService.class);
    }
}
