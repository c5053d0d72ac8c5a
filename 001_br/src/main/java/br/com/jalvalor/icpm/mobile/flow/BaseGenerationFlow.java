/*
 * Provides the shared steps for flows that generate a key pair on the device and send its
 * certificate request to the server. The GENERATE_KEYS screen advances into generateKeyHandler,
 * which asks the encrypter for a key pair. genKeyListener then stores the returned CSR on the key
 * record and advances the status. sendCsrHandler sends the subclass's message, and sendCsrListener
 * passes the reply to the subclass before advancing toward successHandler. The key record is found
 * by transaction id, or created once, and cached. Subclasses supply wrapper and the two abstract
 * methods.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.StatusListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.BaseGenerationMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

/**
 * Base class for flows for generating keys.
 */
public abstract class BaseGenerationFlow extends BaseFlow {
  protected BaseGenerationMsgWrapper wrapper;
  /**
   * Shared with subclasses; sendCsrListener resets it to -1 when the server answers with fault
   * 640.
   */
  protected int pin;
  /**
   * Filled lazily by getKeyRecord; read it only through that method.
   */
  private KeyRecord _keyRecord;

  /**
   * Builds the message that sendCsrHandler sends; it is only called once a CSR is on the key
   * record.
   */
  protected abstract Message createResponseMessage();

  /**
   * Receives the server reply; advanceStatus runs only after this returns.
   */
  protected abstract void handleResponseMessage(Message response);

  @Override
  public void showInitialScreen() {
    // Confirming advances the status and declining ends the flow; the issuer CN appears as the
    // screen's custom text.
    ParameterizedController generateCtrl = new ParameterizedController(
        ACTION.ADVANCE, ACTION.END_FLOW);
    ViewParameters params = new ViewParameters(generateCtrl)
      .setCustomText(wrapper.getIssuerCN());
    viewFactory.pushView(ViewType.GENERATE_KEYS, params, FW);
  }

  StatusHandler generateKeyHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation dir) {
      // When the password must come from software, only that is loaded and no key is generated on
      // this call.
      if (needPasswordFromSoftware()) {
        loadPasswordFromSoftware();
      } else {
        displayWaitingScreen(
            FW,
            ResourceBundle
                .get("generate_certificate_waiting.message.generating_first"),
            1);

        // getKeyRecord creates and saves the record on first use, so it exists before generation
        // starts; results come back through genKeyListener.
        encrypter.generateKeyPair(getPassword(false), getKeyRecord(),
            genKeyListener);
      }
    }
  };

  private StatusListener genKeyListener = new StatusListener() {
    @Override
    public void onStep(int actualStep, int totalSteps) {
      Log.debug(this, "Generating key is in step " + actualStep + "/"
          + totalSteps, null);
    }

    @Override
    public void onFinished(Object returnObject) {
      Log.debug(this, "Key successfully generated.", null);

      KeyRecord record = getKeyRecord();
      // returnObject must be the CSR bytes; storing them here is what lets sendCsrHandler pass its
      // null check.
      record.setCsr((byte[]) returnObject);
      try {
        recordManager.save(record);
      } catch (RecordException e) {
        Log.error(this, "Could not save CSR", e);
      }
      advanceStatus();
    }

    @Override
    public void onFailed(Exception exception) {
      Log.error(this, "Failed on generate key pair.", exception);
      showFailedScreen(
          ResourceBundle.get("generate_certificate_error.title"),
          ResourceBundle
              .get("generate_certificate_error.message.keys_not_generated"),
          exception, ACTION.REPEAT, ACTION.END_FLOW);
    }
  };

  StatusHandler sendCsrHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation dir) {
      // When the system config must be loaded first, nothing is sent on this pass.
      if (needSystemConfig()) {
        loadSystemConfig();
      } else if (getKeyRecord().getCsr() == null) {
        // Somehow, the status got past PROCESSING_1 yet the CSR was never saved.
        // Bring back the status to PROCESSING_1!
        Log.debug(this, "Bad things happened on sendCsrHandler()!");
        // The generation thread is stopped, and the flow and the wrapper are both set to
        // PROCESSING_1 so they agree before backStatusTo runs.
        encrypter.cancelThread();
        BaseGenerationFlow.this.setStatus(ProcessStatus.PROCESSING_1);
        wrapper.setStatus(ProcessStatus.PROCESSING_1);
    		backStatusTo(ProcessStatus.PROCESSING_1);
      } else {        
        displayWaitingScreen(
            FW,
            ResourceBundle
                .get("generate_certificate_waiting.message.sending_csr"), 3);

        Message message = createResponseMessage();

        // sendCsrListener is a single instance per flow, so its SMS flag carries across every
        // send.
        communicator.send(message, 0, getSendMode(), getAuthMode(),
            sendCsrListener);

      }
    }
  };

  /**
   * Lets each subclass plug in its own PIN controller; the view uses whatever animation direction
   * the handler receives.
   */
  StatusHandler getEnterPinHandler(final Controller enterPinCtrl) {
    return new StatusHandler() {
      @Override
      public void handle(ProcessStatus status, ViewAnimation dir) {
        ViewParameters params = new ViewParameters(enterPinCtrl);
        viewFactory.pushView(ViewType.ENTER_PIN, params, dir);
      }
    };
  }

  private NetworkListener sendCsrListener = new NetworkListener() {
    // Never reset, so SMS confirmation is asked at most once per flow instance, even across
    // retries.
    boolean alreadyConfirmSMS;

    @Override
    public void onSending(int currentAttempt, boolean isSms, Pausable sender) {
      if (isSms && !alreadyConfirmSMS) {
        confirmSmsIfNeeded(sender);
        alreadyConfirmSMS = true;
      }
    }

    @Override
    public void onSent() {
    }

    @Override
    public void onError(NetworkException e) {
      Log.error(this, "Could not send CSR", e);
      if (e instanceof NetworkServerException) {
    	  NetworkServerException ne = (NetworkServerException)e;
    	  // Fault 640 clears the PIN and shows the wrong-PIN screen. Other server fault codes
    	  // show the failed screen.
    	  if (ne.getFaultCode() == 640) {
    		  pin = -1;
              showInformationScreen(
                      ResourceBundle.get("enter_pin_error.title"),
                      ResourceBundle.get("enter_pin_error.message.wrong_pin"),
                      ACTION.RESTART);
    	  } else {
    		  showFailedScreen(ResourceBundle.get("alert.error"),
                  ResourceBundle.get("alert.error.message_not_sent"), e, ACTION.REPEAT,
                  ACTION.RESTART);
    	  }
      } else {
    	  showFailedScreen(ResourceBundle.get("alert.error"),
              ResourceBundle.get("alert.error.message_not_sent"), e, ACTION.REPEAT,
              ACTION.RESTART);
      }
    }

    @Override
    public void onReceive(Message message) {
      // The subclass handles the reply before the status moves on, so the next handler sees its
      // results.
      handleResponseMessage(message);
      advanceStatus();
    }
  };

  StatusHandler successHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation dir) {
      // The password is cleared only once the CSR round trip has finished, just before the success
      // screen.
      clearPassword();

      showInformationScreen(
          ResourceBundle.get("generate_certificate_success.title"),
          ResourceBundle
              .get("generate_certificate_success.message"), ACTION.ADVANCE);
    }
  };

  protected Controller waitingCtrl = new Controller() {
    @Override
    public void ok(Object ret) {
      // just ignore it
    }

    @Override
    public void cancel(Object ret) {
      // Generation is paused while the question is open; confirmCancelCtrl then either cancels or
      // resumes it.
      encrypter.pauseThread();
      ViewParameters params = new ViewParameters(confirmCancelCtrl)
        .setTitleText(ResourceBundle.get("alert.ask"))
        .setCustomText(ResourceBundle.get("alert.ask.cancel_process"));
      viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
    }

    @Override
    public void hardBack() {
      cancel(null);
    }
  };

  private Controller confirmCancelCtrl = new Controller() {
    @Override
    public void ok(Object ret) {
      // A confirmed cancel stops the thread, dispatches fault 400 for this flow's message and
      // user, then ends the flow.
      encrypter.cancelThread();
      FaultCodeDispatcher.dispatchFault(communicator,
          400, getUserId(), wrapper
              .getMessage());
      end();
    }

    @Override
    public void cancel(Object ret) {
      // Declining resumes the paused thread and shows the waiting screen again with the back
      // animation.
      encrypter.resumeThread();
      displayWaitingScreen(BK);
    }

    @Override
    public void hardBack() {
      // Hard back on the question counts as confirming the cancel.
      ok(null);
    }
  };

  /**
   * Looks in order at the cached field, then a stored record with the wrapper's transaction id,
   * then builds a new TO_BE_GENERATED record from the wrapper. For example, wrapper.isRsa() false
   * gives the algorithm "ECC". The new record is saved and cached, so later calls never query
   * again.
   */
  KeyRecord getKeyRecord() {
    try {
      if (this._keyRecord == null) {
        this._keyRecord = recordManager.query(KeyRecord.class).where(
            KeyRecord.TRANSACTION_ID).eq(wrapper.getTransactionId())
            .uniqueResult();

        if (this._keyRecord == null) {
          this._keyRecord = new KeyRecord();
          this._keyRecord.setAlgorithm(wrapper.isRsa() ? "RSA" : "ECC");
          this._keyRecord.setIssuerCn(wrapper.getIssuerCN());
          this._keyRecord.setStatus(KeyStatus.TO_BE_GENERATED);
          this._keyRecord.setStrength(wrapper.getStrengthOfKey());
          this._keyRecord.setSubjectCn(wrapper.getSubjectCN());
          this._keyRecord.setTransactionId(wrapper.getTransactionId());
          this._keyRecord.setImported(false);

          // The instance returned by save replaces the local one in the cache.
          this._keyRecord = (KeyRecord) recordManager.save(this._keyRecord);
        }
      }

      return this._keyRecord;
    } catch (RecordException e) {
      // Any record error is rethrown unchecked, so a handler calling this gets a runtime exception
      // rather than a checked one.
      throw new EsecRuntimeException("Cannot continue without persisting key record", e);
    }
  }
}
