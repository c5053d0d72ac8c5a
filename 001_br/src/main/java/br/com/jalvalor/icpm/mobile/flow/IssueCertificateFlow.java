/*
 * Finishes certificate issuance on the device once an issued-certificate message has arrived.
 * start() first writes the certificate data into the matching KeyRecord through KeyRecordHelper,
 * and then moves the flow to STARTED. From there the initial screen marks activation as finished
 * and sends an asynchronous response. When the send succeeds, the PROCESSING_1 handler copies
 * HSM-backed certificates into the store manager, and FINISHING shows the result. KeyRecordHelper
 * caches the current and replaced key records, so the handlers read the record written during
 * start().
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedResponseBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.NetworkException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordException;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.NetworkListener;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.model.CertificateHardwareType;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.util.StoreHsmManager;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.IssuedMsgWrapper;

import esec.lang.EsecRuntimeException;
import esec.util.ResourceBundle;

import java.sql.SQLException;

public class IssueCertificateFlow extends BaseFlow {

	/**
	 * Set by configure(), so configure() must run before start() or any handler; it is cast there,
	 * so any other wrapper type fails with a ClassCastException.
	 */
	private IssuedMsgWrapper wrapper;
	private KeyRecordHelper keyRecordHelper = new KeyRecordHelper();
	private StoreHsmManager storeManager = CDI.inject(StoreHsmManager.class);

	/**
	 * Loads and updates the key records named by the issued message; the records are cached in its
	 * fields.
	 */
	private class KeyRecordHelper {

		private KeyRecord keyRecord;
		private KeyRecord oldKeyRecord;

		/**
		 * A positive revoked-certificate id marks a renewal; 0 or a negative id is a new issue or
		 * an import.
		 */
		boolean isRenewal() {
			return wrapper.getOldCertificateIdRevoked() > 0;
		}

		/**
		 * Looks up by transaction id when it is positive, otherwise by certificate id; a null
		 * result is not cached, so the next call queries again.
		 */
		KeyRecord get() {
			try {
				if (keyRecord == null) {
					if (wrapper.getTransactionId() > 0) {
						keyRecord = (KeyRecord) recordManager.query(KeyRecord.class)
								.where(KeyRecord.TRANSACTION_ID).eq(wrapper.getTransactionId())
								.uniqueResult();
					} else {
						keyRecord = (KeyRecord) recordManager.query(KeyRecord.class)
								.where(KeyRecord.CERTIFICATE_ID).eq(wrapper.getCertificateId())
								.uniqueResult();
					}
				}
				return keyRecord;
			} catch (RecordException e) {
				// Both query failures surface as unchecked EsecRuntimeException, so a missing or
				// unreadable record aborts the flow.
				throw new EsecRuntimeException("Cannot continue without persisting key record", e);
			} catch (IllegalStateException e) {
				throw new EsecRuntimeException("The record does not exists", e);
			}
		}

		KeyRecord getOld() {
			try {
				if (oldKeyRecord == null) {
					oldKeyRecord = (KeyRecord) recordManager.query(KeyRecord.class)
							.where(KeyRecord.CERTIFICATE_ID)
							.eq(wrapper.getOldCertificateIdRevoked())
							.uniqueResult();
				}
				return oldKeyRecord;
			} catch (RecordException e) {
				throw new EsecRuntimeException(
						"Cannot continue without loading the old key record", e);
			}
		}

		void update() {
			try {
				// When no record matches, a fresh one is built and saved.
				KeyRecord newKey = get();
				if (newKey == null) {
					newKey = new KeyRecord();
				}

				newKey.setIssuerCn(wrapper.getIssuerCn());
				newKey.setSubjectCn(wrapper.getSubjectCn());
				newKey.setNotBefore(wrapper.getNotBefore().getTime());
				newKey.setNotAfter(wrapper.getNotAfter().getTime());
				newKey.setCertificateId(wrapper.getCertificateId());
				newKey.setSerial(wrapper.getSerial());
				newKey.setStatus(KeyStatus.CERTIFICATE_VALID);

				// On renewal, the old record is marked revoked and saved before the new record,
				// which keeps a link to it through oldCertId.
				if (isRenewal()) {
					KeyRecord oldKey = getOld();

					newKey.setOldCertId(oldKey.getCertificateId());

					oldKey.setStatus(KeyStatus.CERTIFICATE_REVOKED);
					recordManager.save(oldKey);
				} else {
					// A renewal's message names no key; its record keeps the one the renewal made.
					newKey.setAlgorithm(wrapper.getAlgorithm());
					newKey.setStrength(wrapper.getStrength());
				}

				// The saved instance replaces the cache, so later get() calls return the persisted
				// record.
				this.keyRecord = (KeyRecord) recordManager.save(newKey);
			} catch (RecordException e) {
				throw new EsecRuntimeException("Cannot continue without persisting key record", e);
			}
		}
	}

	private StatusHandler saveHsmCertificateHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			try {
				// Only HSM records are copied, and only when the injected store manager is
				// present.
				if (storeManager != null
				&& keyRecordHelper.get().getHardwareType().equals(CertificateHardwareType.HSM)) {
					storeManager.saveHsmCertificateAsDevice(wrapper.getCertificate(),
							wrapper.getCertificateId());
				}
			} catch (SQLException e) {
				showInformationScreen(ResourceBundle.get("alert.error"),
						ResourceBundle.get("internal_error.message.database_error"),
						ACTION.POP_SCREEN);
			}

			// Runs whether or not the save threw, so the flow still reaches FINISHING after the
			// error screen.
			advanceStatus();
		}

	};

	private StatusHandler showCertificateHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			String titleText;
			String customText;
			// Reads the cached field directly, which relies on start() having run update(); the
			// imported flag takes priority over the renewal and transaction checks.
			if (keyRecordHelper.keyRecord.getImported()) {
				titleText = ResourceBundle.get("certificate_imported.title");
				customText = ResourceBundle.get("certificate_imported.message");
			} else if (keyRecordHelper.isRenewal()) {
				titleText = ResourceBundle.get("certificate_renewed.title");
				customText = ResourceBundle.get("certificate_renewed.message");
			} else if (wrapper.getTransactionId() > 0) {
				titleText = ResourceBundle.get("certificate_issued.title");
				customText = ResourceBundle.get("certificate_issued.message");
			} else {
				titleText = ResourceBundle.get("certificate_imported.title");
				customText = ResourceBundle.get("certificate_imported.message");
			}

			// KILL_FLOW is passed for both controller actions.
			Controller issuedCtrl = new ParameterizedController(ACTION.KILL_FLOW, ACTION.KILL_FLOW);

			ViewParameters params = new ViewParameters(issuedCtrl)
				.setTitleText(titleText)
				.setCustomText(customText)
				.setParameterObject(keyRecordHelper.get());

			viewFactory.pushView(ViewType.CERTIFICATE_ISSUED, params, FW);
		}

	};

	private NetworkListener sendResponseListener = new NetworkListener() {

		@Override
		public void onSending(int attempts, boolean isSms, Pausable sender) {
			// this is an asynchronous message, ignore events
		}

		@Override
		public void onError(NetworkException exception) {
			// Offers REPEAT and RESTART as the two actions of the failure screen.
			showFailedScreen(
					ResourceBundle.get("alert.error"),
					ResourceBundle.get("alert.error.message_not_sent"),
					exception,
					ACTION.REPEAT,
					ACTION.RESTART);
		}

		@Override
		public void onSent() {
			// Advancing happens only here, so the flow waits on the send result before it saves
			// the HSM certificate.
			advanceStatus();
		}

		@Override
		public void onReceive(Message message) {
			// asynchronous message
		}

	};

	@Override
	public void configure(InputMsgWrapper wrapper, InputMsgRecord record, ResultListener listener) {
		super.init(wrapper, record, listener, 0, null, null, null, ACTION.INIT_SCREEN,
				new StatusHandlers() {
					{
						add(ProcessStatus.STARTED, new ParameterizedHandler(ACTION.INIT_SCREEN), false);
						add(ProcessStatus.PROCESSING_1, saveHsmCertificateHandler, false);
						add(ProcessStatus.FINISHING, showCertificateHandler, false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(ACTION.KILL_FLOW), false);
					}
				});

		// Assigned after super.init(), which receives the wrapper through its own parameter.
		this.wrapper = (IssuedMsgWrapper) wrapper;
	}

	@Override
	public void start() {
		CDI.startContext(this);
		// Must come before advanceStatusTo, because the handlers read the record this writes.
		keyRecordHelper.update();
		advanceStatusTo(ProcessStatus.STARTED);
	}

	@Override
	public void showInitialScreen() {
		ProcessStatus activateAppStatus = ProcessStatus
				.forName(configService.get(ConfigOption.ACTIVATE_APP_STATUS));

		// Writes FINISHED only when another status is stored; MenuFlow's STARTED handler jumps to
		// this stored status.
		if (!ProcessStatus.FINISHED.equals(activateAppStatus)) {
			configService.set(ConfigOption.ACTIVATE_APP_STATUS, ProcessStatus.FINISHED.name);
		}

		Message message = new IcpmMessage(
				new MobileHeader(8, 12, 0, wrapper.getTransactionId(), getUserId(), null),
				new CertificateIssuedResponseBody(wrapper.getCertificateId()));

		// The result arrives in sendResponseListener rather than as a return value.
		communicator.sendAsync(message, wrapper.getServerId(), getSendMode(), getAuthMode(),
				sendResponseListener);
	}

}
