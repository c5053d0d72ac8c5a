/*
 * Loads a PKCS#12 blob into a BouncyCastle-backed KeyStore and exposes its key entries. init must
 * run first: it sets the keyStore, the password and the list of aliases that hold keys, and the
 * other methods read these. Certificate lookups pair each X509 certificate with its alias in a
 * KeyStoreEntryImpl, while getPrivateKeyEncoded returns the private key's encoded bytes. clean
 * drops the store and password and empties the alias list.
 */
package br.com.jalvalor.icpm.android.certificate;

import br.com.jalvalor.icpm.mobile.signer.KeyStoreEntryImpl;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;
import br.com.jalvalor.icpm.mobile.util.PKCS12Manager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Android specific implementation of the PKCS12Manager.<br/>
 * 
 * It makes use of the PKCS12 implementation of the BC (BouncyCastle)
 * provider.
 * 
 */
public class PKCS12ManagerAndroid implements PKCS12Manager {
	private KeyStore keyStore;
	private char[] password;
	/**
	 * Holds only aliases for which isKeyEntry is true. Certificate-only entries are left out, so
	 * getAliases and getAllPublicKeyStoreEntry never list them.
	 */
	private Vector<String> aliases;

	@Override
	public void init(byte[] pkcs12, char[] password) {
		try {
			// The same password opens the store here and each private key later in
			// getPrivateKeyEncoded.
			this.password = password;
			keyStore = KeyStore.getInstance("PKCS12", "BC");
			aliases = new Vector<String>();
			ByteArrayInputStream bis = new ByteArrayInputStream(pkcs12);
			keyStore.load(bis, password);
			Enumeration<String> e = keyStore.aliases();
			while (e.hasMoreElements()) {
				String alias = e.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					aliases.add(alias);
				}
			}
		} catch (KeyStoreException | NoSuchProviderException
				| NoSuchAlgorithmException | CertificateException
				| IOException e) {
			// Failures are only printed. If getInstance throws, aliases keeps its earlier value,
			// which is null before the first init. If load throws, aliases is the new empty
			// vector.
			e.printStackTrace();
		}
	}

	@Override
	public Vector<String> getAliases() {
		return aliases;
	}

	@Override
	public Vector<PublicKeyStoreEntry> getAllPublicKeyStoreEntry() {
		Vector<PublicKeyStoreEntry> entries = new Vector<PublicKeyStoreEntry>();
		// Walks only the cached key aliases. After clean the vector is empty, so this returns an
		// empty vector without touching the null keyStore.
		for (String alias : aliases) {
			try {
				X509Certificate certificate = (X509Certificate) this.keyStore
						.getCertificate(alias);
				entries.add(new KeyStoreEntryImpl(alias, certificate));
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return entries;
	}

	@Override
	public PublicKeyStoreEntry getPublicKeyStoreEntry(String alias) {
		KeyStoreEntryImpl impl = null;
		try {
			X509Certificate certificate = (X509Certificate) this.keyStore
					.getCertificate(alias);
			impl = new KeyStoreEntryImpl(alias, certificate);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return impl;
	}

	@Override
	public byte[] getPrivateKeyEncoded(String alias) {
		byte[] encoded = null;
		try {
			// The store password is used as the key password. A key protected by a different
			// password raises UnrecoverableKeyException, which is printed, and null is returned.
			Key privKey = this.keyStore.getKey(alias, this.password);
			encoded = privKey.getEncoded();
		} catch (UnrecoverableKeyException | KeyStoreException
				| NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	@Override
	public void clean() {
		this.keyStore = null;
		// An empty vector rather than null keeps getAliases and getAllPublicKeyStoreEntry usable
		// after cleaning.
		this.aliases = new Vector<String>();
		this.password = null;
	}
}
