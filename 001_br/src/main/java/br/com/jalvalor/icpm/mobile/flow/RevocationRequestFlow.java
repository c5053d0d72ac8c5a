/*
 * Runs a certificate revocation request as a chain of status handlers that configure registers:
 * STARTED settles on a valid certificate, ACCEPTING asks the user to confirm, SENDING_RESULT sends
 * the request asynchronously, FINISHING shows the success text, and FINISHED kills the flow. Each
 * step continues by calling advanceStatus or by pushing a view whose controller advances, and
 * error paths leave through information or failure screens. The handlers share the chosen key
 * record and the cached certificate count, and showInitialScreen relies on configure having
 * registered them.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.RevocationRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

public class RevocationRequestFlow extends BaseFlow
{
	/**
	 * Count of valid certificates, read at most once per flow instance; null means it has not been
	 * queried yet.
	 */
	private Integer _count;
	/**
	 * Certificate to revoke, set by the chooser or by loadKeyRecord; the later handlers
	 * dereference it without a null check.
	 */
	private KeyRecord _keyRecord;

	private StatusHandler chooseCertHandler = new StatusHandler()
	{
		public void handle(ProcessStatus status, ViewAnimation animation)
		{
			// With zero certificates the flow ends. With more than one and none chosen, the list
			// is shown. Otherwise a record is used: with a count of 1, loadKeyRecord takes the
			// only valid one, and a record already picked from the list is kept because
			// loadKeyRecord only queries while the field is null.
			if (!hasCertificate())
				showInformationScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("revocation_request_error.message.no_certificate"), ACTION.KILL_FLOW);
			else if (needChooseCertificate())
			{
				ViewParameters params = new ViewParameters(chooseCertCtrl).setParameterObject(new Boolean(true)).setTitleText(ResourceBundle.get("revocation_request.title"));
				viewFactory.pushView(ViewType.LIST_CERTIFICATE, params, FW);
			}
			else
			{
				loadKeyRecord();
				// Null means loadKeyRecord found or read nothing, so the flow stays here; on a
				// read failure its failure screen is already showing.
				if (getKeyRecord() == null)
					return;
				// An imported certificate ends the flow with an error instead of reaching the
				// confirmation question.
				if (getKeyRecord().getImported())
					showInformationScreen(ResourceBundle.get("revocation_request.error"), ResourceBundle.get("revocation_request.error.imported"), ACTION.KILL_FLOW);
				else
					advanceStatus();
			}
		}
	};

	private StatusHandler acceptRevocationHandler = new StatusHandler()
	{
		public void handle(ProcessStatus status, ViewAnimation animation)
		{
			ViewParameters params = new ViewParameters(new ParameterizedController(ACTION.ADVANCE, ACTION.KILL_FLOW));
			params.setTitleText(ResourceBundle.get("revocation_request.title"));
			// The message is formatted with the certificate's user string and its numeric id.
			params.setCustomText(ResourceBundle.get("revocation_request.message", new Object[] {getKeyRecord().toUserString(), new Integer(getKeyRecord().getCertificateId())}));
			viewFactory.pushView(ViewType.QUESTION_SCREEN, params, FW);
		}
	};

	private StatusHandler sendRequestHandler = new StatusHandler()
	{
		public void handle(ProcessStatus status, ViewAnimation animation)
		{
			// While system configuration is still needed, this pass only starts loading it and
			// sends nothing.
			if (needSystemConfig())
			{
				loadSystemConfig();
			}
			else
			{
				Message message = new IcpmMessage(new MobileHeader(8, 17, 0, 0L, getUserId(), null),
					new RevocationRequestBody(getKeyRecord().getCertificateId()));

                // A fresh listener for each send resets its SMS confirmation flag, so a repeated
                // attempt asks again.
                recreateSendRequestListener();
				communicator.sendAsync(message, 0, getSendMode(), 0, sendRequestListener);
				displayWaitingScreen(FW, ResourceBundle.get("revocation_request_waiting.message"), 0);
			}
		}
	};

	private StatusHandler successHandler = new StatusHandler()
	{
		public void handle(ProcessStatus status, ViewAnimation animation)
		{
			// The waiting screen is reused to show the success text, and the flow moves straight
			// on to FINISHED.
			displayWaitingScreen(FW, ResourceBundle.get("revocation_request_success.message"), 0);
			advanceStatus();
		}
	};

	private Controller chooseCertCtrl = new FullController()
	{
		public void itemSelected(int index, Object result)
		{
			setKeyRecord((KeyRecord) result);

			// An imported choice is cleared, and POP_SCREEN returns the user to the list to pick
			// another certificate.
			if (getKeyRecord().getImported())
			{
				setKeyRecord(null);
				showInformationScreen(ResourceBundle.get("revocation_request.error"), ResourceBundle.get("revocation_request.error.imported"), ACTION.POP_SCREEN);
			}
			else
				advanceStatus();
		}

		public void cancel(Object result) { doAction(ACTION.KILL_FLOW); }

		public void hardBack() { cancel(null); }

		public void ok(Object result) {}

		public void switchView(ViewType viewType, Object result) {}
	};

	/**
	 * Every callback here is empty, so input on the waiting screen has no effect on the flow.
	 */
	private Controller waitingCtrl = new Controller()
	{
		public void cancel(Object result) {}

		public void hardBack() {}

		public void ok(Object result) {}
	};

	private NetworkListener sendRequestListener = createSendRequestListener();

	public void configure(InputMsgWrapper wrapper, InputMsgRecord msgRecord, ResultListener resultListener)
	{
		super.init(wrapper, msgRecord, resultListener, 1, waitingCtrl, ResourceBundle.get("revocation_request_waiting.title"),
			ResourceBundle.get("command.cancel"), ACTION.START, new StatusHandlers()
		{
			{
				add(ProcessStatus.STARTED,			chooseCertHandler,		false);
				add(ProcessStatus.ACCEPTING,		acceptRevocationHandler,true);
				add(ProcessStatus.SENDING_RESULT,	sendRequestHandler,		false);
				add(ProcessStatus.FINISHING,		successHandler,			true);
				add(ProcessStatus.FINISHED,			new ParameterizedHandler(ACTION.KILL_FLOW), false);
			}
		});
	}

	public void showInitialScreen()
	{
		advanceStatusTo(ProcessStatus.STARTED);
	}

	/**
	 * A read failure counts as having no certificate, which leads to the no-certificate error.
	 */
	private boolean hasCertificate()
	{
		try
		{
			return countCertificates() > 0;
		}
		catch (RecordReadException e)
		{
			return false;
		}
	}

	private boolean needChooseCertificate()
	{
		try
		{
			// A read failure means no choice is offered, so the caller falls through to
			// loadKeyRecord.
			return getKeyRecord() == null && countCertificates() > 1;
		}
		catch (RecordReadException e)
		{
			return false;
		}
	}

	private int countCertificates() throws RecordReadException
	{
		// Once cached, the count ignores certificates whose status changes later in the same flow.
		if (_count == null)
			_count = new Integer(recordManager.query(KeyRecord.class).where(KeyRecord.STATUS).eq(KeyStatus.CERTIFICATE_VALID).count());

		Log.debug(this, "The count of valid certificates is " + _count + ".", null);

		return _count.intValue();
	}

	private void loadKeyRecord()
	{
		try
		{
			if (_keyRecord == null)
				_keyRecord = (KeyRecord) recordManager.query(KeyRecord.class).where(KeyRecord.STATUS).eq(KeyStatus.CERTIFICATE_VALID).first();
		}
		catch (RecordReadException e)
		{
			// The failure screen offers REPEAT or KILL_FLOW; _keyRecord stays null.
			showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("alert.error.unknown_error"), e, ACTION.REPEAT, ACTION.KILL_FLOW);
		}
	}

	private KeyRecord getKeyRecord()
	{
		return _keyRecord;
	}

	private void setKeyRecord(KeyRecord keyRecord)
	{
		this._keyRecord = keyRecord;
	}

    private void recreateSendRequestListener() {
        sendRequestListener = createSendRequestListener();
    }

    private NetworkListener createSendRequestListener() {
        return new NetworkListener() {
            // Ensures SMS confirmation is requested at most once for this listener's send.
            private boolean alreadyConfirmSMS;

            public void onSent()
            {
                // Moves from SENDING_RESULT to FINISHING once the message has gone out.
                advanceStatus();
            }

            public void onError(NetworkException exception)
            {
                showFailedScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("alert.error.message_not_sent"), exception, ACTION.REPEAT, ACTION.KILL_FLOW);
            }

            public void onReceive(Message message)
            {
            }

            public void onSending(int sendCount, boolean willUseSMS, Pausable pausable)
            {
                // For example, on a first attempt over SMS the user is asked to confirm; a later
                // attempt on the same listener returns here without asking.
                if (!willUseSMS || alreadyConfirmSMS)
                    return;

                confirmSmsIfNeeded(pausable);
                alreadyConfirmSMS = true;
            }
        };
    }
}
