/*
 * Wraps Bouncy Castle RSA CRT private key parameters as an esec PrivateKey and converts them to
 * and from PKCS#8 DER bytes. The byte constructor parses a PrivateKeyInfo through
 * PrivateKeyFactory, and getEncoded rebuilds one from the same parameters field, so the two
 * directions mirror each other. An IOException in either direction surfaces as
 * InvalidKeyException. toString leaves out every secret component.
 */
package br.com.jalvalor.icpm.crypto.rsa;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;

import esec.security.PrivateKey;
import esec.security.exceptions.InvalidKeyException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class EsecRSAPrivateCrtKey implements PrivateKey {

	private RSAPrivateCrtKeyParameters keyParameters;

	public EsecRSAPrivateCrtKey(RSAPrivateCrtKeyParameters keyParameters) {
		this.keyParameters = keyParameters;
	}

	public EsecRSAPrivateCrtKey(byte[] rsaPrivateCRTKey) {
		try {
			// The cast expects the decoded key to carry CRT fields. Any other key type fails here
			// with ClassCastException rather than InvalidKeyException.
			keyParameters = (RSAPrivateCrtKeyParameters) PrivateKeyFactory
					.createKey(new ByteArrayInputStream(rsaPrivateCRTKey));
		} catch (IOException e) {
			throw new InvalidKeyException("Not possible decode the key", e);
		}
	}

	public byte[] getEncoded() {
		try {
			// Produces the DER of a PrivateKeyInfo, which is the form the byte constructor reads
			// back.
			return PrivateKeyInfoFactory.createPrivateKeyInfo(keyParameters)
					.toASN1Primitive().getEncoded();
		} catch (IOException e) {
			throw new InvalidKeyException("Not possible encode the key", e);
		}
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "PKCS#8";
	}

	/**
	 * Prints the modulus and the public exponent in hex, one per line, using the platform line
	 * separator; the private exponent and the primes are not shown.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");

		buf.append("RSA CRT Private Key").append(nl);
		buf.append("             modulus: ");
		// Both values come out as lowercase hex with no leading zeros, because the radix is 16.
		buf.append(this.keyParameters.getModulus().toString(16)).append(nl);
		buf.append("             exponent: ");
		buf.append("[not shown]").append(nl);
		buf.append("             publicExponent: ");
		buf.append(this.keyParameters.getPublicExponent().toString(16)).append(
				nl);
		buf.append("             p: ");
		buf.append("[not shown]").append(nl);
		buf.append("             q: ");
		buf.append("[not shown]").append(nl);

		return buf.toString();
	}

	public RSAPrivateCrtKeyParameters getKeyParameters() {
		return keyParameters;
	}
}
