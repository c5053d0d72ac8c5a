/*
 * Holds one certificate and the display values read from it once in the constructor: the issuer
 * and subject CN, key algorithm, validity dates, hex serial and RSA modulus size. Every getter
 * returns these stored values, and toString and toUserString format them as "issuer - subject
 * (algorithm)".
 */
package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.mobile.exceptions.SmartcardException;

import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementação da <code>PublicKeyStoreEntry</code>.
 * 
 */
public class KeyStoreEntryImpl implements PublicKeyStoreEntry {

	/**
	 * The greedy ".*" selects the last "CN=" in the name, and the lazy group stops at the next ','
	 * or '/' or at the end; e.g. "CN=A, OU=B, CN=C" yields "C", and "CN=Alice, O=Org" yields
	 * "Alice".
	 */
	private static final Pattern CN_EXTRACTER = Pattern.compile(".*CN=(.+?)(?:$|(?:(?:,|/).+))");

	private String alias;

	private X509Certificate certificate;

	private byte[] publicKey;

	private String issuer;

	private String subject;

	private String algorithm;

	private Date notBefore;

	private Date notAfter;

	private String serial;

	private int strength;

	public KeyStoreEntryImpl() {
	}

	public KeyStoreEntryImpl(String alias, X509Certificate cert) {
		this.alias = alias;
		this.certificate = cert;
		this.publicKey = cert.getPublicKey().getEncoded();
		this.issuer = extractCN(cert.getIssuerX500Principal());
		this.subject = extractCN(cert.getSubjectX500Principal());
		this.algorithm = cert.getPublicKey().getAlgorithm();
		this.notBefore = cert.getNotBefore();
		this.notAfter = cert.getNotAfter();
		// longValue() keeps only the low 64 bits of the serial, and toHexString prints them
		// unsigned; e.g. 255 gives "ff".
		long longSerial = cert.getSerialNumber().longValue();
		this.serial = Long.toHexString(longSerial);

		// Precondition: the certificate must carry an RSA key, since this cast throws
		// ClassCastException for any other key type; strength is the modulus length in bits, e.g.
		// 2048.
		RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();
		this.strength = publicKey.getModulus().bitLength();
	}

	public KeyStoreEntryImpl(X509Certificate cert) {
		// Uses the subject CN as the alias.
		this(extractCN(cert.getSubjectDN()), cert);
	}

	private static String extractCN(Principal subjectDN) {
		String dn = subjectDN.getName();
		Matcher matcher = CN_EXTRACTER.matcher(dn);
		// Without a match the whole distinguished name is returned unchanged.
		if (matcher.matches())
			dn = matcher.group(1);

		return dn;
	}

	@Override
	public String toUserString() {
		return String.format("%s - %s (%s)", issuer, subject, algorithm);
	}

	@Override
	public byte[] getCertificateEncoded() {
		try {
			return certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			// The checked encoding error is rethrown unchecked, so callers need no try block.
			throw new SmartcardException("Could not encode the X509Certificate", e);
		}
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public byte[] getPublicKeyEncoded() {
		return publicKey;
	}

	@Override
	public String getIssuer() {
		return issuer;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	@Override
	public Date getNotBefore() {
		return notBefore;
	}

	@Override
	public Date getNotAfter() {
		return notAfter;
	}

	@Override
	public int getStrength() {
		return strength;
	}

	@Override
	public String getSerial() {
		return serial;
	}

	@Override
	public String toString() {
		return toUserString();
	}
}
