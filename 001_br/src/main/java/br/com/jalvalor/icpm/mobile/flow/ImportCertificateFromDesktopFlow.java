/*
 * Imports a private key sent from the desktop. Once the user accepts the document, the user types
 * a transport code. The code, with the configured phone number as salt, decrypts the key carried
 * in the message wrapper. If the document's template is not stored, it is downloaded before the
 * document is shown. The key is then re-encrypted under the user's password, saved as an imported
 * KeyRecord, and used to sign the wrapper's data. The signature goes back to the server in a
 * response message. Steps are bound to ProcessStatus values in configure and move on through
 * advanceStatus, so fields set by one step (salt, rsaPrivKey, signature) are read by later steps.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPrivateCrtKey;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.AuthorizeAndImportResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportPrivateKeyResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.cdi.ContextChangeListener;
import br.com.jalvalor.icpm.mobile.cdi.IContext;
import br.com.jalvalor.icpm.mobile.communication.FaultCodeDispatcher;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkServerException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.model.TemplateRecord;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.AuthorizeAndImportMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.ImportDesktopCertMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.ImportPrivateKeyMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.util.ResourceBundle;
import esec.util.Strings;

public class ImportCertificateFromDesktopFlow extends BaseFlow {

  /**
   * Code typed on the transport screen; it is the password that decrypts the key carried in the
   * wrapper.
   */
  private String transCode;

  /**
   * Key record built and saved in the signing step, then handed to the encrypter to sign with.
   */
  private KeyRecord record;

  /**
   * Incoming request, cast in configure; it supplies the transported key, template id, data to
   * sign and transaction id, and its subtype picks the response body.
   */
  private ImportDesktopCertMsgWrapper wrapper;

  /**
   * Set by the signing listener and read by the send step.
   */
  private byte[] signature;
  private byte[] encryptedPrivKey;

  /**
   * Phone number from config, used as salt both to decrypt the transported key and to re-encrypt
   * it under the user's password, so both steps see the same value.
   */
  private String salt;
  private byte[] decryptedPrivKey;
  private EsecRSAPrivateCrtKey rsaPrivKey;

  /**
   * PRE_PROCESSING step: shows the code-entry screen, whose answer goes to transportCtrl.
   */
  private StatusHandler getCodeHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation anim) {
      ViewParameters params = new ViewParameters(transportCtrl);
      viewFactory.pushView(ViewType.IMPORT_CERTIFICATE_FROM_DESKTOP, params, FW);
    }
  };

  /**
   * PROCESSING_1 step; it relies on rsaPrivKey and salt set by transportCtrl.ok.
   */
  private StatusHandler signDataHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation anim) {

      // When the password must come from software, only that load happens in this pass of the
      // handler.
      if (needPasswordFromSoftware()) {
        loadPasswordFromSoftware();
      } else {

        try {
          displayWaitingScreen(FW,
              ResourceBundle.get("import_certificate_waiting.message.encrypting"), 3);
          // Re-encrypts the decrypted key under the user's password with the same salt, so the
          // record stores the password-encrypted form.
          encryptedPrivKey = CryptoHelper.encryptPrivateKey(
              getPassword(false), salt.getBytes(), rsaPrivKey);

        } catch (InvalidCipherTextException e) {
          Log.error(this, "Could not sign using the decrypted key", e);
          showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle
              .get("import_certificate_error.invalid.cipher"), e,
              ACTION.REPEAT, ACTION.END_FLOW);
          return;
        }

        displayWaitingScreen(FW,
            ResourceBundle.get("import_certificate_waiting.message.saving_key"), 2);
        // The record is marked HALF_GENERATED and imported, and carries the request's transaction
        // id.
        record = new KeyRecord();
        record.setPrivateKey(encryptedPrivKey);
        record.setSalt(salt.getBytes());
        record.setStatus(KeyStatus.HALF_GENERATED);
        record.setTransactionId(wrapper.getTransactionId());
        record.setImported(true);

        // 2 = RSA, 3 = ECDSA
        switch (wrapper.getAlgorithm().getValue()) {
        case 2:
          record.setAlgorithm("RSA");
          record.setStrength(2048);
          break;
        case 3:
          record.setAlgorithm("ECC");
          record.setStrength(256);
          break;
        // Any other algorithm value ends the flow before the record is saved.
        default:
          Log.error(this, "Algorithm is not RSA or ECDSA");
          showInformationScreen("Error", ResourceBundle
              .get("import_certificate_error.algorithm"), ACTION.KILL_FLOW);
          return;
        }

        // Saved before signing; a later signing failure does not remove it.
        recordManager.save(record);

        displayWaitingScreen(FW,
            ResourceBundle.get("import_certificate_waiting.message.signing"), 2);
        // The hash pairs the wrapper's data with its data-type value; the result arrives through
        // the listener, and only onFinished stores the signature and advances.
        Hash hash = new Hash(wrapper.getData(), wrapper.getDataType().getValue());
        encrypter.signDocument(record, hash, getPassword(false), new ResultListener() {
          @Override
          public void onFinished(Object returnValue) {
            signature = (byte[]) returnValue;
            advanceStatus();
          }

          @Override
          public void onFailed(Exception exception) {
            Log.error(this, "Error when signing data:", exception);
            showFailedScreen(
                ResourceBundle.get("alert.error"),
                ResourceBundle.get("import_certificate_error.message.general"),
                exception, ACTION.REPEAT, ACTION.END_FLOW);
          }
        });
      }
    }
  };

  /**
   * PROCESSING_2 step: wraps the signature in a response matching the request subtype and sends
   * it; sendMessageListner advances on a reply.
   */
  private StatusHandler sendMessageHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation anim) {
      displayWaitingScreen(FW,
          ResourceBundle.get("import_certificate_waiting.message.sending"), 2);

      Message message;
      if (wrapper instanceof ImportPrivateKeyMsgWrapper) {
        message = new IcpmMessage(new MobileHeader(8,
            34, 0, wrapper.getTransactionId(),
            getUserId(), null), new ImportPrivateKeyResponseBody(signature));
      } else if (wrapper instanceof AuthorizeAndImportMsgWrapper) {
        message = new IcpmMessage(new MobileHeader(8,
            36, 0,
            wrapper.getTransactionId(), getUserId(), null),
            new AuthorizeAndImportResponseBody(signature));
      } else {
        // A wrapper of any other subtype throws instead of sending, so nothing reaches the server.
        throw new IllegalStateException(
            "Don't know the response type for the request "
                + wrapper.getClass().getName());
      }

      communicator.send(message, 0, getSendMode(), 0, sendMessageListner);
    }
  };

  private StatusHandler successHandler = new StatusHandler() {
    @Override
    public void handle(ProcessStatus status, ViewAnimation anim) {
      // Registered only on success. When a Flow context ends after this screen, responseListener
      // calls doAction(ACTION.KILL_FLOW).
      CDI.addContextChangeListener(responseListener);
      showInformationScreen(ResourceBundle.get("import_certificate.success.title"),
          ResourceBundle.get("import_certificate.success.message"),
          ACTION.KILL_FLOW);
    }
  };

  /**
   * Controller of the document viewer: OK moves the flow on, while cancel or hardware back reports
   * a user-cancel fault to the server and kills the flow.
   */
  private Controller acceptDocumentCtrl = new Controller() {
    @Override
    public void ok(Object returnValue) {
      advanceStatus();
    }

    @Override
    public void cancel(Object returnValue) {
      FaultCodeDispatcher.dispatchUserCancelFault(communicator,
          getUserId(), wrapper, wrapper.getServerId());
      doAction(ACTION.KILL_FLOW);
    }

    @Override
    public void hardBack() {
      cancel(null);
    }
  };

  /**
   * Handles the reply to the request sent by downloadTemplate.
   */
  private NetworkListener downloadTemplateListener = new NetworkListener() {

    @Override
    public void onSent() {
    }

    @Override
    public void onError(NetworkException exception) {
      showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle
          .get("import_certificate_error.message.complex_not_downloaded"),
          exception, ACTION.REPEAT, ACTION.END_FLOW);
    }

    @Override
    public void onReceive(Message message) {
      // Any failure reading or saving the template, including a body of another type, is treated
      // as a network error and reaches onError with a null exception.
      try {
        TemplateRecord template = new TemplateRecord();
        template.setNumber(((TemplateResponseBody) message
            .getBody()).getTemplate().getTemplateId().getValue());
        template.setBody(((TemplateResponseBody) message
            .getBody()).getTemplate().getBody().getString());

        Log.debug(this, "Template " + template.getNumber() + " received. "
            + template.getBody(), null);

        recordManager.save(template);
        // Re-runs the current status handler instead of advancing, now that the template is
        // stored.
        repeatStatus();
      } catch (Exception e) {
        onError(null);
      }
    }

    @Override
    public void onSending(int attempts, boolean isSms, Pausable sender) {
    }
  };

  /**
   * Controller of the code-entry screen.
   */
  private Controller transportCtrl = new Controller() {

    @Override
    public void ok(Object returnValue) {
      displayWaitingScreen(FW,
          ResourceBundle.get("import_certificate_waiting.message.decrypting"), 1);

      transCode = Strings.fromCharArray((char[]) returnValue);

      // An empty code restarts the step without trying to decrypt.
      if (transCode.length() == 0) {
        showInformationScreen(ResourceBundle.get("alert.error"), ResourceBundle
            .get("import_certificate_error.message.empty_code"),
            ACTION.RESTART);
      } else {
        byte[] privKey = wrapper.getPrivateKey();

        // The phone number serves as the salt for the transported key
        salt = configService.get(ConfigOption.PHONE_NUMBER);
        try {
          // A wrong code surfaces as InvalidCipherTextException and leads to RESTART; only a
          // successful decrypt and key parse reach advanceStatus.
          decryptedPrivKey = CryptoHelper.decryptData(transCode.toCharArray(),
              salt.getBytes(), privKey);
          rsaPrivKey = new EsecRSAPrivateCrtKey(decryptedPrivKey);

        } catch (InvalidCipherTextException e) {
          Log.error(this, "Could not decrypt the private key", e);
          showInformationScreen(ResourceBundle.get("alert.error"), ResourceBundle
              .get("import_certificate_error.message.wrong_code"),
              ACTION.RESTART);
          return;
        }

        advanceStatus();
      }
    }

    @Override
    public void cancel(Object returnValue) {
      doAction(ACTION.KILL_FLOW);
    }

    @Override
    public void hardBack() {
      cancel(null);
    }
  };

  /**
   * Controller of the waiting screens; every callback is empty, so user input there is ignored.
   */
  private Controller waitingCtrl = new Controller() {

    @Override
    public void ok(Object returnValue) {
    }

    @Override
    public void hardBack() {
    }

    @Override
    public void cancel(Object returnValue) {
    }
  };

  /**
   * Controller of the template-download screen; OK (labelled cancel), cancel and back all ask for
   * confirmation, then either kill the flow or return to the waiting screen.
   */
  private Controller downloadTemplateCtrl = new Controller() {
    @Override
    public void cancel(Object returnValue) {
      showConfirmScreen(ResourceBundle.get("alert.ask"),
          ResourceBundle.get("alert.ask.cancel_process"),
          ACTION.KILL_FLOW, ACTION.WAIT_SCREEN);
    }

    @Override
    public void ok(Object returnValue) {
      cancel(null);
    }

    @Override
    public void hardBack() {
      cancel(null);
    }
  };

  /**
   * Handles the reply to the signature response sent by sendMessageHandler.
   */
  private NetworkListener sendMessageListner = new NetworkListener() {

    @Override
    public void onSent() {

    }

    @Override
    public void onError(NetworkException exceptions) {
      String title = ResourceBundle.get("alert.error");
      String message;
      Throwable exception = null;
      // The argument may be null, so the cause is read only when present.
      if (exceptions != null)
        exception = exceptions.getCause();
      // A server error code 500 is shown as the key already being in use; any other failure,
      // including a null argument or a missing cause, shows the not-connected message.
      if (exception != null && exception instanceof NetworkServerException
          && ((NetworkServerException) exception).getErrorCode() == 500) {
        message = ResourceBundle
            .get("import_certificate_error.message.already_in_use");
      } else {
        message = ResourceBundle.get("alert.error.not_connected");
      }
      showInformationScreen(title, message, ACTION.POP_SCREEN);
    }

    @Override
    public void onReceive(Message message) {
      advanceStatus();
    }

    @Override
    public void onSending(int attempts, boolean isSms, Pausable sender) {
    }
  };

  /**
   * Ignores ended contexts that are not Flow instances, and ignores every context start.
   */
  private ContextChangeListener responseListener = new ContextChangeListener() {
    @Override
    public void onContextEnded(IContext oldContext) {
      if (oldContext instanceof Flow) {
        doAction(ACTION.KILL_FLOW);
      }
    }

    @Override
    public void onContextStarted(IContext newContext) {
    }
  };

  /**
   * Binds the statuses in the order STARTED, PRE_PROCESSING, PROCESSING_1, PROCESSING_2, FINISHED;
   * the wrapper must be an ImportDesktopCertMsgWrapper or the cast throws, and the field is still
   * null while init runs.
   */
  @Override
  public void configure(InputMsgWrapper wrapper, InputMsgRecord record,
      ResultListener listener) {
    super.init(wrapper, record, listener, 0, waitingCtrl,
        ResourceBundle.get("import_certificate.title"),
        ResourceBundle.get("command.cancel"), ACTION.START,
        new StatusHandlers() {
          {
            add(ProcessStatus.STARTED, new ParameterizedHandler(
                ACTION.INIT_SCREEN), false);
            add(ProcessStatus.PRE_PROCESSING, getCodeHandler, false);
            add(ProcessStatus.PROCESSING_1, signDataHandler, false);
            add(ProcessStatus.PROCESSING_2, sendMessageHandler, false);
            add(ProcessStatus.FINISHED, successHandler, false);
          }
        });

    this.wrapper = (ImportDesktopCertMsgWrapper) wrapper;
  }

  @Override
  public void showInitialScreen() {
    try {

      // A missing template is fetched first, and the document viewer is not shown in this pass.
      if (this.needTemplate(wrapper.getTemplateId())) {
        downloadTemplate(wrapper.getTemplateId());
      } else {
        ViewParameters params = new ViewParameters(acceptDocumentCtrl);
        params.setCustomText(ResourceBundle.get("import_certificate.title"));
        params.setParameterObject(wrapper.getDocument(recordManager));
        params.setCancelText(ResourceBundle.get("command.cancel"));
        params.setOkText(ResourceBundle.get("command.ok"));

        viewFactory.pushView(ViewType.DOCUMENT_VIEWER, params, FW);

      }

    } catch (Exception e) {
      // Any exception here reports an internal-error fault to the server and ends the flow.
      FaultCodeDispatcher.dispatchInternalErrorFault(communicator,
          getUserId(), wrapper.getServerId());
      Log.error(this, "Error starting the import certificate flow", e);
      showInformationScreen("Error",
          "Internal error, update your application or report a bug.",
          ACTION.KILL_FLOW);
    }
  }

  /**
   * Returns false only when at least one TemplateRecord has this number; for example, a count of 0
   * gives true, a count of 1 gives false, and a RecordException also gives true.
   */
  private boolean needTemplate(short templateId) {
    boolean needed = true;

    try {
      int templateResult = recordManager.query(TemplateRecord.class)
          .where(TemplateRecord.NUMBER).eq(templateId).count();

      if (templateResult != 0) {
        needed = false;
      }
    } catch (RecordException e) {
    }

    return needed;
  }

  /**
   * Shows a wait screen whose only button cancels, then requests the template; the header's fourth
   * argument holds the template id, where the response headers carry the transaction id.
   */
  private void downloadTemplate(short templateId) {
    ViewParameters params = new ViewParameters(downloadTemplateCtrl)
        .setTitleText(ResourceBundle.get("alert.wait.loading"))
        .setCustomText(
            ResourceBundle
                .get("import_certificate_waiting.message.downloading_template"))
        .setOkText(ResourceBundle.get("command.cancel"));

    viewFactory.pushView(ViewType.INFORMATION_SCREEN, params, FW);

    Message message = new IcpmMessage(new MobileHeader(
        8, 7, 0,
        wrapper.getTemplateId(), getUserId(), null), new TemplateRequestBody(
        wrapper.getTemplateId()));
    // Unlike the signature response, which passes 0, this request passes getAuthMode().
    communicator.send(message, 0, getSendMode(), getAuthMode(),
        downloadTemplateListener);
  }
}
