package br.com.jalvalor.icpm.mobile.util;

import br.com.jalvalor.icpm.mobile.signer.KeyStoreEntryImpl;
import br.com.jalvalor.icpm.mobile.signer.PublicKeyStoreEntry;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Contains utilities operations to certificates manipulation
 */
public class CertificateUtil {

	/**
	 * Convert an certificate X509 to a PublicKeyStoreEntry if the conversion fails it return null
	 * 
	 * @param certificate byte representation of the certificate
	 * @param alias has the label that will be used to identify this certificate
	 */
	public static PublicKeyStoreEntry convertToKeyStoreEntry(byte[] certificate, String alias) {
		X509Certificate x509Certificate = createX509Certificate(certificate);
		if (x509Certificate == null) {
			return null;
		} else if (alias != null) {
			// A non-null alias becomes the entry label; with a null alias the single-argument
			// constructor is used instead.
			return new KeyStoreEntryImpl(alias, x509Certificate);
		} else {
			return new KeyStoreEntryImpl(x509Certificate);
		}
	}

	/**
	 * Convert an certificate X509 to a PublicKeyStoreEntry without an explicit alias; if the conversion fails it return null
	 * 
	 * @param certificate byte representation of the certificate
	 */
	public static PublicKeyStoreEntry convertToKeyStoreEntry(byte[] certificate) {
		return convertToKeyStoreEntry(certificate, null);
	}

	/**
	 * Parses the bytes as a single X.509 certificate. A CertificateException is swallowed and null
	 * is returned, which is how both convertToKeyStoreEntry overloads report a failed conversion.
	 */
	private static X509Certificate createX509Certificate(byte[] certificate) {
		X509Certificate x509Certificate = null;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(certificate);
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			x509Certificate = (X509Certificate) certFactory.generateCertificate(stream);

		} catch (CertificateException e) {

		}

		return x509Certificate;
	}

}
