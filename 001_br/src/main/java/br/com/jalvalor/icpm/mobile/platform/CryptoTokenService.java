/*
 * Declares the contract for a crypto token service. Connecting, listing certificates, generating a
 * CSR and signing report their results through a ResultListener, while connection state and the
 * worker thread's pause, resume and cancel are handled directly.
 */
package br.com.jalvalor.icpm.mobile.platform;

import br.com.jalvalor.icpm.crypto.Hash;
import br.com.jalvalor.icpm.mobile.listeners.ResultListener;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

public interface CryptoTokenService {

	public void connect(final ResultListener listener);
	
	public void disconnect();
	
	public boolean isConnected();
	
	public void listCertificates(final char[] password, final ResultListener listener);
	
	public void generateCsr(PublicKeyStoreEntry publicKeyStoreEntry, final ResultListener listener);
	
	public void sign(Hash hash, String alias, char[] password, final ResultListener listener);
	
	public boolean isWorking(final int secureStatus);
	
	public void pauseThread();
	
	public void resumeThread();
	
	public void cancelThread();
	
}
