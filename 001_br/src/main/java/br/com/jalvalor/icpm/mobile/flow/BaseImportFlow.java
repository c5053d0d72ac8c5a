/*
 * Imports a certificate and its private key from a password-protected PKCS12 container into a
 * stored key record, as a series of status steps. The initial view sends the password to
 * transportCtrl, which opens the container and either takes its single entry or lists several; the
 * chosen entry lands in the shared certificate field. confirmHandler checks the validity dates,
 * signHandler encrypts the private key and produces either a signature or a CSR into signature,
 * and sendHandler sends the subclass's message. On a non-fault reply the listener builds and saves
 * a key record. certificate, encryptedPrivateKey, salt and signature carry data between steps, so
 * each handler relies on the earlier ones having run.
 */
package br.com.jalvalor.icpm.mobile.flow;

import br.com.jalvalor.icpm.common.DataTypes;
import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.FaultResponseBody;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.exceptions.PKCS12Exception;
import br.com.jalvalor.icpm.mobile.listeners.Controller;
import br.com.jalvalor.icpm.mobile.listeners.FullController;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.CertificateHardwareType;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.model.ProcessStatus;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;
import br.com.jalvalor.icpm.mobile.util.PKCS12Manager;
import br.com.jalvalor.icpm.mobile.view.ViewAnimation;
import br.com.jalvalor.icpm.mobile.view.ViewParameters;
import br.com.jalvalor.icpm.mobile.view.ViewType;
import br.com.jalvalor.icpm.mobile.wrappers.BaseImportWrapper;
import java.security.SecureRandom;
import org.bouncycastle.crypto.InvalidCipherTextException;

import esec.lang.EsecRuntimeException;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.csr.CsrGenerator;
import esec.util.ResourceBundle;
import esec.util.Strings;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public abstract class BaseImportFlow extends BaseFlow {
	
	// PKCS12Manager
    private PKCS12Manager p12Manager = CDI.inject(PKCS12Manager.class);
    
    // State Objects
    protected PublicKeyStoreEntry certificate;
    /**
     * Set in signHandler and reused by the network listener, so the saved record holds the same
     * ciphertext that was produced before sending.
     */
    private byte[] encryptedPrivateKey;
    /**
     * The phone-number config value; its bytes both salt the key encryption and are stored in the
     * record, so it must not change between signHandler and the reply.
     */
    private String salt;
    /**
     * Filled by signDocument or generateCsr, either a signature or CSR bytes, before the flow
     * advances to the send step.
     */
    protected byte[] signature;   
    protected BaseImportWrapper wrapper;
    
    // *** Status Handlers ***
    StatusHandler confirmHandler = new StatusHandler() {
        public void handle(ProcessStatus status, ViewAnimation anim) {
            // validateCertificate has already shown the error screen and killed the flow, so this
            // handler only stops.
            if (!validateCertificate(certificate)) {
                return;
            }
            String msg = ResourceBundle.get("import_certificate.confirm.message") + certificate.toUserString();
            showConfirmScreen(ResourceBundle.get("import_certificate.title"), msg, ACTION.ADVANCE, ACTION.KILL_FLOW);
        }
    };
    
    StatusHandler signHandler = new StatusHandler() {
        public void handle(ProcessStatus status, ViewAnimation anim) {
            salt = configService.get(ConfigOption.PHONE_NUMBER);
            
            displayWaitingScreen(FW, ResourceBundle.get("import_certificate.waiting.importing"), 3);
            
            // Make sure the password is available
            if (needPasswordFromSoftware()) {
                // In this branch nothing is encrypted or signed during this call; the key work
                // only happens once a password is available.
                loadPasswordFromSoftware();
            } else {            
	            try {
	            	IAlgorithmHandler algHandler = AlgorithmHandler.of(certificate.getAlgorithm());
	            	// Requires p12Manager to still be initialized from transportCtrl; a
	            	// PKCS12Exception here is rethrown unchecked below.
	            	byte[] prk = p12Manager.getPrivateKeyEncoded(certificate.getAlias());
					PublicKey publicKey = algHandler.decodePublicKey(certificate.getPublicKeyEncoded());
	            	PrivateKey privateKey = algHandler.decodePrivateKey(prk);
	            	if (Log.isDebugEnabled()) {
	            		Log.debug(this, "The alias choose to import is " + certificate.getAlias());
	            		Log.debug(this, "The certificate choose to import is " + certificate);
	            		Log.debug(this, "The extracted public key choose to import is " + publicKey);
	            	}
	            	// Key encrypted under the current password with the salt's bytes in the
	            	// platform default charset; the same bytes are stored as the record's salt.
	            	encryptedPrivateKey = CryptoHelper.encryptPrivateKey(getPassword(false), salt.getBytes(), privateKey);
	            	
	            	// Only the signDocument branch uses this record; it carries subject, issuer,
	            	// dates and a CERTIFICATE_VALID status.
	            	KeyRecord keyRecord = new KeyRecord();
	                keyRecord.setIssuerCn(certificate.getIssuer());
	                keyRecord.setSubjectCn(certificate.getSubject());
	                keyRecord.setNotBefore(certificate.getNotBefore());
	                keyRecord.setNotAfter(certificate.getNotAfter());
	                keyRecord.setAlgorithm(certificate.getAlgorithm());
	                keyRecord.setSerial(certificate.getSerial());
	                keyRecord.setStatus(KeyStatus.CERTIFICATE_VALID);
	                keyRecord.setHardwareType(CertificateHardwareType.A1);
	                keyRecord.setImported(true);
	                keyRecord.setAlias(certificate.getAlias());
	                keyRecord.setStrength(certificate.getStrength());
	                keyRecord.setPublicKey(certificate.getPublicKeyEncoded());
	                keyRecord.setPrivateKey(encryptedPrivateKey);
	                keyRecord.setSalt(salt.getBytes());
					
					String userId = configService.get(ConfigOption.USER_ID);
					
					// Both branches finish asynchronously: a registered user signs a hash of the
					// user id, otherwise a CSR is built for the certificate subject; each calls
					// advanceStatus only on success.
					if (isUserRegistered()) {
						signDocument(keyRecord, userId.getBytes());
					} else {
						generateCsr(algHandler, certificate.getSubject(), publicKey, privateKey);
					}
				} catch (InvalidCipherTextException | PKCS12Exception e) {
					// Cipher and container failures leave the handler as an unchecked exception
					// rather than an error screen.
					throw new EsecRuntimeException(e.getMessage(), e);
				}
            }
        }
    };
    
    StatusHandler sendHandler = new StatusHandler() {
        public void handle(ProcessStatus status, ViewAnimation anim) {
        	// Make sure the system config is available
        	if (needSystemConfig()) {
                // The message is only created and sent once the system config is loaded.
                loadSystemConfig();
            } else {
                Message requestMessage = createResponseMessage();
                // Replies and failures go to sendMessageListener, which saves the record on
                // success.
                communicator.send(requestMessage, 0, getSendMode(), 0, sendMessageListener);
            }
        }
    };
    
    // *** Clean Status Lifecycle ***   
    @Override
    public void end() {
        super.end();

        // Cleans the container after the base flow has ended, so key material is not kept past the
        // flow.
        p12Manager.clean();
    }

    // *** Transport Controller ***
    private Controller transportCtrl = new Controller() {
        @Override
        public void ok(Object returnValue) {
        	// returnValue must be a char array; any other type fails with a ClassCastException.
        	String password = Strings.fromCharArray((char[]) returnValue);
        	byte[] pkcs12 = wrapper.getP12();
        	
            // An empty password restarts the flow instead of trying to open the container.
            if (password.length() == 0) {
                showInformationScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("import_certificate_error.message.empty_code"), ACTION.RESTART);
            } else {
                try {
                	p12Manager.init(pkcs12, password.toCharArray());
                } catch (PKCS12Exception e) {
                	// A failed open cleans the manager and lets the user repeat the password
                	// entry.
                	p12Manager.clean();
                	showInformationScreen(ResourceBundle.get("enter_password_error.title"), ResourceBundle.get("enter_password_error.message.wrong_password"), ACTION.REPEAT);
                	return;
                }
                // A container with no aliases gets the same wrong-password message as a failed
                // open.
                if (p12Manager.getAliases().size() == 0) {
                	showInformationScreen(ResourceBundle.get("enter_password_error.title"), ResourceBundle.get("enter_password_error.message.wrong_password"), ACTION.REPEAT);
                } else if (p12Manager.getAliases().size() == 1) {
                	// With exactly one entry the list is skipped and the flow advances straight to
                	// confirmation.
                	String alias = (String) p12Manager.getAliases().firstElement();
					try {
						certificate = p12Manager.getPublicKeyStoreEntry(alias);
					} catch (PKCS12Exception e) {
						showInformationScreen(ResourceBundle.get("enter_password_error.title"), ResourceBundle.get("enter_password_error.message.wrong_password"), ACTION.REPEAT);
						return;
					}
            		advanceStatus();
            	} else {
            		try {
						Vector entries = p12Manager.getAllPublicKeyStoreEntry();
						// Several entries are shown for the user to pick; listCtrl receives the
						// choice.
						ViewParameters params = new ViewParameters(listCtrl)
                        .setTitleText(ResourceBundle.get("import_certificate.title"))
                        .setCustomText(ResourceBundle.get("import_certificate.list.message"))
                        .setParameterObject(entries);
						viewFactory.pushView(ViewType.LIST_CERTIFICATE, params, FW);
					} catch (PKCS12Exception e) {
						showInformationScreen(ResourceBundle.get("enter_password_error.title"), ResourceBundle.get("enter_password_error.message.wrong_password"), ACTION.REPEAT);
					}
            	}
            }
        }

        @Override
        public void cancel(Object returnValue) {
            doAction(ACTION.KILL_FLOW);
        }
        
        @Override
        public void hardBack() {
            doAction(ACTION.KILL_FLOW);
        }
    };
    
    // *** List Controller ***
    private FullController listCtrl = new FullController() {
        // Only itemSelected advances the flow; a plain ok does nothing.
        @Override
        public void ok(Object returnValue) {
        }
        
        @Override
        public void itemSelected(int position, Object returnValue) {
            // The selected item must be a PublicKeyStoreEntry; it replaces certificate before
            // confirmation.
            certificate = (PublicKeyStoreEntry) returnValue;
            advanceStatus();
        }
        
        @Override
        public void switchView(ViewType view, Object data) {
            // Nothing to be done.
        }
        
        @Override
        public void cancel(Object returnValue) {
            doAction(ACTION.KILL_FLOW);
        }
        
        @Override
        public void hardBack() {
            doAction(ACTION.KILL_FLOW);
        }
    };
    
    @Override
    public void showInitialScreen() {
		// The pushed view reports the entered password to transportCtrl.
		ViewParameters params = new ViewParameters(transportCtrl);
		viewFactory.pushView(ViewType.IMPORT_CERTIFICATE_FROM_DESKTOP, params, FW);
    }
 
    // *** Helpers ***
	private boolean validateCertificate(PublicKeyStoreEntry certificate) {
		// Valid only when now lies within notBefore to notAfter inclusive: with notAfter exactly
		// equal to now, neither strict comparison holds and the result is true. Either violation
		// shows the same cert_invalid message and kills the flow.
		boolean result = false;
		Date today = new Date();
		if (today.getTime() < certificate.getNotBefore().getTime()) {
			if (Log.isTraceEnabled()) {
				Log.trace(this, "Certificate's not-before constraint violated: "
						+ certificate.getNotBefore());
			}
			showInformationScreen(
					ResourceBundle.get("alert.error"),
					ResourceBundle
							.get("import_certificate_error.message.cert_invalid"),
					ACTION.KILL_FLOW);
		} else if (today.getTime() > certificate.getNotAfter().getTime()) {
			if (Log.isTraceEnabled()) {
				Log.trace(this, "Certificate's not-after constraint violated: "
						+ certificate.getNotAfter());
			}
			showInformationScreen(
					ResourceBundle.get("alert.error"),
					ResourceBundle
							.get("import_certificate_error.message.cert_invalid"),
					ACTION.KILL_FLOW);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Built by the subclass in sendHandler after signature has been filled.
	 */
	protected abstract Message createResponseMessage();
	
	/**
	 * Called with the record built from the reply before it is saved, so anything set here is
	 * persisted.
	 */
	protected abstract void handleResponseMessage(Message message,
			KeyRecord record);
    
    // *** Network Listener ***
    private ParameterizedNetworkListener sendMessageListener = new ParameterizedNetworkListener(ACTION.ADVANCE, new int[] {603, 604, 605, 607, 600, 608, 661, 660}, new String[] {
        ResourceBundle.get("import_certificate_error.message.error_certificate"),//603
        ResourceBundle.get("import_certificate_error.message.cert_invalid"),//604
        ResourceBundle.get("import_certificate_error.message.cert_invalid"),//605
        ResourceBundle.get("import_certificate_error.message.cert_invalid"),//607
        ResourceBundle.get("import_certificate_error.message.cert_invalid"),//600
        ResourceBundle.get("import_certificate_error.message.cert_not_trusted"),//608
        ResourceBundle.get("import_certificate_error.message.cert_wrong_subject"),//661
        ResourceBundle.get("import_certificate_error.message.cert_duplicated")}) {//660
        // The listener's constructor pairs each fault code with the message at the same index in
        // the string array.
        @Override
        public void onReceive(Message message) {
            // A null reply shows an internal error and pops the screen without saving anything.
            if (message == null) {
                showInformationScreen(ResourceBundle.get("alert.error"), ResourceBundle.get("import_certificate_error.message.internal_error"), ACTION.POP_SCREEN);
            } else {
                Log.info(this, message.toString());
                Log.info(this, message.getBody().toString());

                // Fault bodies are mapped to messages through the code table; no record is saved.
                if (message.getBody() instanceof FaultResponseBody) {
	                showFaultCodeError(message);
                } else {
                	// A fresh record, not the one built in signHandler: it has no issuer, subject,
                	// dates or status of its own, only what the certificate fields, encrypted key,
                	// salt and handleResponseMessage give it.
                	KeyRecord keyRecord = new KeyRecord();
	                keyRecord.setAlgorithm(certificate.getAlgorithm());
	                keyRecord.setSerial(certificate.getSerial()); 
	                keyRecord.setHardwareType(CertificateHardwareType.A1);
	                keyRecord.setImported(true);
	                keyRecord.setAlias(certificate.getAlias());
	                keyRecord.setStrength(certificate.getStrength());
	                keyRecord.setPublicKey(certificate.getPublicKeyEncoded());
	                keyRecord.setPrivateKey(encryptedPrivateKey);
	                keyRecord.setSalt(salt.getBytes());
	                
	                // The subclass fills the record first, and only then is it saved and success
	                // shown.
	                handleResponseMessage(message, keyRecord);
	                recordManager.save(keyRecord);
	                showInformationScreen(ResourceBundle.get("import_certificate.success.title"),
	                        ResourceBundle.get("import_certificate.success.message"), ACTION.POP_SCREEN);
                }
            }
        }
    };
    
    /**
     * Ignores every callback, so the user cannot cancel or go back from a screen using it.
     */
    Controller waitingCtrl = new Controller() {
		@Override
		public void ok(Object retunValue) {
			// Nothing to be done.
		}
		
		@Override
		public void cancel(Object returnValue) {
			// Nothing to be done.
		}
		
		@Override
		public void hardBack() {
			// Nothing to be done.
		}
	};

    private void signDocument(KeyRecord keyRecord, byte[] userId) {
        // The user id bytes are hashed with SHA256, then the encrypter hashes those digest bytes
        // again with SHA256, and that result is signed with the current password.
        Hash userIdHash = new Hash(userId, DataTypes.SHA256);
        Hash hash = encrypter.generateHash(userIdHash.getBytes(), DataTypes.SHA256);

        encrypter.signDocument(keyRecord, hash, getPassword(false), new ResultListener() {
            @Override
            public void onFinished(Object data) {
                // The signature is stored before advancing, so the send step can read it.
                signature = (byte[]) data;
                advanceStatus();
            }

            @Override
            public void onFailed(Exception ex) {
                Log.error(this, "Error when sending signature:", ex);
                showInformationScreen(ResourceBundle.get("alert.error"),
                        ResourceBundle.get("import_certificate_error.message.signing"),
                        ACTION.KILL_FLOW);
            }
        });
    }
    
    /**
     * CSR bytes go into signature through the same advance-or-kill listener shape as signDocument.
     */
    private void generateCsr(final IAlgorithmHandler algHandler, final String commonName, final PublicKey pbk, final PrivateKey prk) {

		ResultListener listener = new ResultListener() {
			@Override
			public void onFinished(Object data) {
				byte[] csr = (byte[]) data;
				signature = csr;
				advanceStatus();
			}

			@Override
			public void onFailed(Exception ex) {
				Log.error(this, "Error to generate CSR:", ex);
				showInformationScreen(ResourceBundle.get("alert.error"),
						ResourceBundle
								.get("import_certificate_error.message.signing"),
						ACTION.KILL_FLOW);
			}
		};

		// Runs on a new thread, so the listener's onFinished or onFailed, and advanceStatus, are
		// called from that thread, not the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new SecureRandom for each CSR, passed to the algorithm's generator.
				SecureRandom secureRandom = new SecureRandom();
				CsrGenerator csrGenerator = algHandler.getCsrGenerator(secureRandom);
				try {
					Log.trace(TransferKeyRequestFlow.class, "Calling getCertificationRequest");
					// Only an IOException from the generator reaches onFailed; the CSR is built
					// for the given common name and signed with the imported private key.
					byte[] csr = csrGenerator.getCertificationRequest(commonName, pbk, prk);
					listener.onFinished(csr);
				} catch (IOException ex) {
					listener.onFailed(ex);
				}
			}
		}).start();
	}    
}
