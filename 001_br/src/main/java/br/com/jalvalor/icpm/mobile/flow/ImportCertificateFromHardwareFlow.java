/*
 * Imports a certificate from a hardware crypto token: it connects to the token, lists its
 * certificates, lets the user pick and confirm one, signs a hash of the user id with it, sends the
 * certificate and signature to the server, and saves the returned details. Each step is a
 * StatusHandler registered against a ProcessStatus in configure, and each handler moves on by
 * calling advanceStatus when its asynchronous work finishes. The fields certificate and signature
 * carry data between steps: the list step or listCtrl sets certificate, signHandler sets
 * signature, and sendHandler reads both. end disconnects the token if it is still connected.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.CertificateIssuedRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.ImportCertificateRequestBody;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.listeners.Pausable;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.CertificateHardwareType;
import br.com.jalvalor.icpm.mobile.model.InputMsgRecord;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.platform.CryptoTokenService;
import br.com.jalvalor.icpm.mobile.signer.PasswordWrapper;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.util.ResourceBundle;

import java.util.Date;
import java.util.Vector;

public class ImportCertificateFromHardwareFlow extends BaseFlow {

	/**
	 * Obtained in inject, and used by connectHandler, listHandler and end.
	 */
	private CryptoTokenService a3Service;
	/**
	 * The chosen token entry; it is null until the list step or listCtrl selects one, and every
	 * later handler dereferences it.
	 */
	private PublicKeyStoreEntry certificate;
	/**
	 * Signature bytes produced by signHandler and sent unchanged in the import request body.
	 */
	private byte[] signature;

	private StatusHandler connectHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// If the token is already connected, the connect step is skipped at once; otherwise
			// advancing waits for the connect callback.
			if (a3Service.isConnected()) {
				advanceStatus();
			} else {
				displayWaitingScreenWithoutCancel(
						BaseFlow.FW,
						ResourceBundle
								.get("import_certificate.waiting.connecting"), 1);
				a3Service.connect(new ResultListener() {

					@Override
					public void onFinished(Object returnValue) {
						advanceStatus();
					}

					@Override
					public void onFailed(Exception exception) {
						Log.error(this, "Could not connect with smartcard",
								exception);
						showInformationScreen(
								ResourceBundle.get("alert.error"),
								ResourceBundle
										.get("import_certificate_error.message.no_hardware"),
								ACTION.KILL_FLOW);
					}
				});
			}
		}
	};
	
	private StatusHandler listHandler =	new StatusHandler() {
		
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			
			// Listing needs the token password; when it is not available yet it is loaded first,
			// with KILL_FLOW passed as the action.
			if (needPasswordFromHardware()) {
				
				loadPasswordFromHardwareAction(ACTION.KILL_FLOW);
				
			} else {
			
				displayWaitingScreenWithoutCancel(
						BaseFlow.FW,
						ResourceBundle
								.get("import_certificate.waiting.listing"), 2);
				a3Service.listCertificates(getPassword(true),
						new ResultListener() {
	
							@Override
							@SuppressWarnings("unchecked")
							public void onFinished(Object returnValue) {
								// The result count picks the path: zero entries end the flow with
								// an error, one entry is selected without asking, and more than
								// one opens a list view whose selection comes back through
								// listCtrl.itemSelected.
								final Vector entries = (Vector) returnValue;
	
								if (entries.size() == 0) {
									showInformationScreen(
											ResourceBundle
													.get("alert.error"),
											ResourceBundle
													.get("import_certificate_error.message.no_certificate"),
											ACTION.KILL_FLOW);
								} else if (entries.size() == 1) {
									certificate = (PublicKeyStoreEntry) entries
											.elementAt(0);
									// An entry outside its validity window shows an error and ends
									// the flow, so advancing happens only for a valid one.
									boolean valid = validateCertificate(certificate);
									if (valid) {
										advanceStatus();
									}
								} else {
	
									ViewParameters params = new ViewParameters(
											listCtrl)
											.setTitleText(
													ResourceBundle
															.get("import_certificate.title"))
											.setCustomText(
													ResourceBundle
															.get("import_certificate.list.message"))
											.setParameterObject(entries);
	
									viewFactory
											.pushView(ViewType.LIST_CERTIFICATE,
													params, BaseFlow.FW);
								}
							}
	
							@Override
							public void onFailed(Exception exception) {
								Log.error(this, "Could not list smartcard object",
										exception);
								
								// The stored password is cleared first, so the wrong value is not
								// reused on the next attempt.
								PasswordWrapper.clearPassword();
								
								showFailedScreen(ResourceBundle.get("alert.error"),
										ResourceBundle.get("enter_password_error.message.wrong_password"), 
										exception,
										ACTION.REPEAT, ACTION.BACK);
							}
						});
			}
		}
	};
	
	private StatusHandler confirmHandler = new StatusHandler() {

		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			// The confirmation text is the fixed message followed by the certificate's user
			// string; ADVANCE leads to signHandler, and KILL_FLOW cancels the import.
			showConfirmScreen(ResourceBundle.get("import_certificate.title"),
					ResourceBundle.get("import_certificate.confirm.message")
							+ certificate.toUserString(),
					ACTION.ADVANCE,
					ACTION.KILL_FLOW);
		}
	};
	
	private StatusHandler signHandler = new StatusHandler() {
		
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			
			final String userId = configService
					.get(ConfigOption.USER_ID);
			
			displayWaitingScreenWithoutCancel(
					BaseFlow.FW,
					ResourceBundle
							.get("import_certificate.waiting.importing"), 3);
			
			// This record only describes the token key to the encrypter for signing; it is not
			// saved. The record saved after a successful import is built in sendHandler.
			KeyRecord keyRecord = new KeyRecord();
			keyRecord.setIssuerCn(certificate.getIssuer());
			keyRecord.setSubjectCn(certificate.getSubject());
			keyRecord.setNotBefore(certificate.getNotBefore());
			keyRecord.setNotAfter(certificate.getNotAfter());
			keyRecord.setAlgorithm(certificate.getAlgorithm());
			keyRecord.setStatus(KeyStatus.CERTIFICATE_VALID);
			keyRecord.setHardwareType(CertificateHardwareType.A3);
			keyRecord.setImported(true);
			keyRecord.setAlias(certificate.getAlias());
			keyRecord.setStrength(certificate.getStrength());
			keyRecord.setPublicKey(certificate.getPublicKeyEncoded());
			
			// The signed document is the user id hashed twice with SHA-256
			Hash hash = new Hash(userId.getBytes(), DataTypes.SHA256);
			// The first hash's bytes are hashed again, so the data signed is SHA-256 applied to
			// the SHA-256 of the user id bytes.
			hash = encrypter.generateHash(hash.getBytes(), DataTypes.SHA256);
		
			// The password is fetched again here; signing failure ends the flow rather than
			// offering a retry.
			encrypter.signDocument(keyRecord, hash, getPassword(true), new ResultListener() {
	
				@Override
				public void onFinished(Object returnValue) {
					signature = (byte[]) (byte[]) returnValue;
					advanceStatus();
				}
	
				@Override
				public void onFailed(Exception exception) {
					Log.error(this, "Error when sending signature:",
							exception);
					showInformationScreen(
							ResourceBundle.get("alert.error"),
							ResourceBundle
									.get("import_certificate_error.message.signing"),
							ACTION.KILL_FLOW);
				}
			});
		}
	};
	
	private StatusHandler sendHandler = new StatusHandler() {
		
		@Override
		public void handle(ProcessStatus status, ViewAnimation anim) {
			
			// System configuration must be loaded before the request can be sent; in that case
			// this handler only loads it.
			if (needSystemConfig()) {
				
				loadSystemConfig();
			
			} else {
				
				final MobileHeader clientHeader = new MobileHeader(
						8, 29,
						0,
						0L,
						getUserId(), null);
				
				// The body carries the encoded certificate and the signature made in the previous
				// step.
				final ImportCertificateRequestBody clientBody = new ImportCertificateRequestBody(true,
						certificate.getCertificateEncoded(),
						signature);
				
				final IcpmMessage clientRequest = new IcpmMessage(clientHeader, clientBody);
				
				if (communicator == null)
					Log.warn(this, "communicator null", null);
				
				communicator.send(clientRequest,
						0,
						getSendMode(),
						0,
						new ParameterizedNetworkListener(ACTION.ADVANCE,
								new int[] { 603, 600, 
												608, 661,
												660 }, 
								new String[] { ResourceBundle
												.get("import_certificate_error.message.error_certificate"), 
												ResourceBundle
												.get("import_certificate_error.message.cert_invalid"), 
												ResourceBundle
												.get("import_certificate_error.message.cert_not_trusted"), 
												ResourceBundle
												.get("import_certificate_error.message.cert_wrong_subject"), 
												ResourceBundle
												.get("import_certificate_error.message.cert_duplicated") }) {
							
							@Override
							public void onSending(int tries, boolean smsEnabled,
									Pausable sender) {
								
							}
							@Override
							public void onSent() {
							}
							@Override
							public void onReceive(Message message) {
								Log.info(this, message.toString());
								Log.info(this, message.getBody().toString());
								
								// The response body is cast directly, so any other body type
								// throws ClassCastException here.
								CertificateIssuedRequestBody responseBody = (CertificateIssuedRequestBody) message.getBody();
								
								// The certificate id, issuer, subject and validity dates come from
								// the server response, while algorithm, alias, strength and public
								// key still come from the local token entry.
								final KeyRecord keyRecord = new KeyRecord();
								keyRecord.setCertificateId(responseBody.getCertificateId().getValue());
								keyRecord.setIssuerCn(responseBody.getIssuerDN().getValue());
								keyRecord.setSubjectCn(responseBody.getSubjectDN().getValue());
								keyRecord.setNotBefore(responseBody.getNotBefore().getValue().getTime());
								keyRecord.setNotAfter(responseBody.getNotAfter().getValue().getTime());
								keyRecord.setAlgorithm(certificate.getAlgorithm());
								keyRecord.setStatus(KeyStatus.CERTIFICATE_VALID);
								keyRecord.setHardwareType(CertificateHardwareType.A3);
								keyRecord.setImported(true);
								keyRecord.setAlias(certificate.getAlias());
								keyRecord.setStrength(certificate.getStrength());
								keyRecord.setPublicKey(certificate.getPublicKeyEncoded());
								
								recordManager.save(keyRecord);
								
								// ADVANCE from this screen reaches FINISHED, which ends the flow.
								showInformationScreen(
										ResourceBundle
												.get("import_certificate.success.title"),
										ResourceBundle
												.get("import_certificate.success.message"),
										ACTION.ADVANCE);
							}
						});
			}
		}
	};

	/**
	 * Handles the list view shown when the token holds several certificates; back or cancel ends
	 * the flow.
	 */
	private FullController listCtrl = new FullController() {

		@Override
		public void itemSelected(int index, Object item) {

			// The same validity check as the single-certificate path runs on the selected item,
			// and advancing happens only when it passes.
			certificate = (PublicKeyStoreEntry) item;
			boolean valid = validateCertificate(certificate);

			if (valid) {
				advanceStatus();
			}
		}

		@Override
		public void switchView(ViewType view, Object parameter) {

		}

		@Override
		public void hardBack() {
			doAction(ACTION.KILL_FLOW);
		}

		@Override
		public void ok(Object returnValue) {
		}

		@Override
		public void cancel(Object returnValue) {
			doAction(ACTION.KILL_FLOW);
		}
	};

	/**
	 * Controller for the waiting screens; it ignores ok, back and cancel, so the user cannot
	 * interrupt a step in progress.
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

	@Override
	public void inject() {
		super.inject();

		a3Service = CDI.inject(CryptoTokenService.class);
	}

	@Override
	public void configure(InputMsgWrapper headerMessage,
			InputMsgRecord inputMsgRecord, ResultListener listener) {

		super.init(headerMessage,
				inputMsgRecord,
				listener,
				3,
				waitingCtrl,
				true,
				ResourceBundle.get("import_certificate.title"),
				ResourceBundle.get("command.cancel"),
				ACTION.START,
				new StatusHandlers() {
					{
						// Handlers are registered in the order the import runs: connect, list,
						// confirm, sign, send, then end the flow.
						add(ProcessStatus.STARTED, connectHandler, false);
						add(ProcessStatus.SYNCHRONIZING_1, listHandler, false);
						add(ProcessStatus.ACCEPTING, confirmHandler, false);
						add(ProcessStatus.AUTHENTICATING_1, signHandler, false);
						add(ProcessStatus.SENDING_RESULT, sendHandler, false);
						add(ProcessStatus.FINISHED, new ParameterizedHandler(
								ACTION.END_FLOW),
								false);
					}
				});
	}

	@Override
	public void end() {
		// The token is disconnected only when it was injected and is still connected, so ending
		// before inject or after a failed connect does not touch it.
		if (a3Service != null && a3Service.isConnected()) {
			a3Service.disconnect();
		}

		super.end();
	}

	@Override
	public void showInitialScreen() {
		// The initial screen restarts the flow from its first status rather than pushing a view of
		// its own.
		doAction(ACTION.RESTART);
	}

	/**
	 * Compares the current time with the certificate's validity window; the comparisons are
	 * strict, so the exact boundary instants count as valid. For example, if notBefore is 1000 ms
	 * and now is 999 ms, an error screen with KILL_FLOW is shown and false is returned. The error
	 * screen is shown here, so callers only act on a true result.
	 */
	private boolean validateCertificate(PublicKeyStoreEntry certificate) {
		boolean result = false;
		
		Date date = new Date();
		if (date.getTime() < certificate.getNotBefore().getTime()) {
			if (Log.isTraceEnabled())
				Log
					.trace(this,
							"Certificate's not-before constraint violated: "
									+ certificate.getNotBefore());
			showInformationScreen(ResourceBundle.get("alert.error"),
					ResourceBundle
							.get("import_certificate_error.message.cert_invalid"),
							ACTION.KILL_FLOW);
		} else if (date.getTime() > certificate.getNotAfter().getTime()) {
			if (Log.isTraceEnabled())
				Log
					.trace(this,
							"Certificate's not-after constraint violated: "
									+ certificate.getNotAfter());
			showInformationScreen(ResourceBundle.get("alert.error"),
					ResourceBundle
							.get("import_certificate_error.message.cert_invalid"),
							ACTION.KILL_FLOW);
		} else  {
			result = true;
		}
		return result;
	}
}
