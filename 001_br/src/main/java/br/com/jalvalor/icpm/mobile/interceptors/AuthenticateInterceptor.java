/*
 * Checks that an incoming message comes from its server, choosing the key by the message's
 * auth-info type. Type 3 verifies the message against the public key in the certificate stored for
 * the message's server id. Type 1 defers the check to a password listener that rebuilds an HMAC
 * key from the stored, password-protected server auth key. On success the chain moves on; any
 * failure, including an unknown type, aborts the chain with an internal error.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.AuthenticateException;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.listeners.PasswordListener;
import br.com.jalvalor.icpm.mobile.log.Log;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.signer.PasswordWrapper;
import br.com.jalvalor.icpm.mobile.wrappers.InputMsgWrapper;

import esec.security.Key;
import esec.security.PublicKey;
import esec.security.RawKey;
import esec.util.ResourceBundle;

public class AuthenticateInterceptor extends AbstractDecipherInterceptor
{
	
	private RecordManager recordManager = CDI.inject(RecordManager.class);
	private final MessageCodec codec = CDI.inject(MessageCodec.class);
	
	public void onMessage()
	{
		try
		{
			Log.trace(this, "Begin authenticate message...");
			final Message message = chain.getMessage();
			// Captured as final so the password listener below can read it later.
			final int serverId = InputMsgWrapper.serverIdOf(message);
			
			int authType = message.getAuthInfo().getType();
			
			switch (authType)
			{
			case 3:
				
				ServerRecord serverRecord = (ServerRecord) recordManager.query(
						ServerRecord.class).where(ServerRecord.SERVER_ID).eq(
						serverId).uniqueResult();
				
				// If the query yields no record, the dereference here throws, and the outer catch
				// turns that into an abort.
				IcpmCertificate serverCert = IcpmCertificate.decode(serverRecord.getCertificate());
				PublicKey serverPbk = serverCert.getPublicKey();
				if (codec.validate(message, serverPbk) == false)
				{
					Log.debug(this, "Throwing authenticate exception.");
					// Thrown inside the try, so it reaches the outer catch and the chain is
					// aborted with a wrapped InternalErrorException rather than with this
					// exception.
					throw new AuthenticateException(message);
				}
				
				if (Log.isDebugEnabled())
					Log.debug(this, "The message with type "
						+ message.getHeader().getType() + " was authenticated.");
				break;
			
			case 1:
				Log.debug(this, 
						"The message need of the password to be authenticated. A listener was registered.");
				// The listener only stores the entered password; the check runs when onValidated
				// is called, after this method has already passed control on through callNext.
				PasswordWrapper.register(new PasswordListener()
				{
					private char[] pass;
					
					public void onValidated() throws InternalErrorException
					{
						try
						{
							ServerRecord serverRecord = (ServerRecord) recordManager.query(
									ServerRecord.class).where(ServerRecord.SERVER_ID).eq(
									serverId).uniqueResult();
							
							// The stored auth key is decrypted with the entered password and the
							// record's salt, and the resulting bytes are used directly as the HMAC
							// key.
							Key authKey = new RawKey("HMAC", CryptoHelper.decryptData(pass, 
									serverRecord.getServerAuthKeySalt(), serverRecord.getServerAuthKey()));
							
							if (codec.validate(message, authKey) == false)
							{
								Log.trace(this, "The mobile can not authenticate this message.");
								throw new AuthenticateException(message);
							}
							
							if (Log.isDebugEnabled())
								Log.debug(this, "The message with type "
									+ message.getHeader().getType()
									+ " was authenticated.");						
						}
						catch (Exception e) 
						{
							Log.error(this, "Error authenticate message.", e);
							// There is no chain abort at this point, so the failure is thrown to
							// whoever calls onValidated.
							throw new InternalErrorException(ResourceBundle.get(
									"internal_error.message.cant_authenticate_message"), false, e);
						} 
					}

					public void onEntered(char[] pass) 
					{
						this.pass = pass; 						
					}
				});
				break;
			default:
				throw new AuthenticateException(message);
			}
			
			Log.trace(this, "End authenticate message.");
			chain.callNext();
		}
		catch (Exception e)
		{
			Log.error(this, "Error authenticate message.", e);
			chain.abort(new InternalErrorException(ResourceBundle.get(
					"internal_error.message.cant_authenticate_message"), false, e));
		}
	}
}
