/*
 * Wraps Bouncy Castle RSA public key parameters as an esec PublicKey and converts them to and from
 * X.509 SubjectPublicKeyInfo DER. The byte constructor parses with PublicKeyFactory, and
 * getEncoded rebuilds the structure from the same parameters field. An IOException in either
 * direction becomes InvalidKeyException.
 */
package br.com.jalvalor.icpm.crypto.rsa;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

import esec.security.PublicKey;
import esec.security.exceptions.InvalidKeyException;

import java.io.IOException;

public class EsecRSAPublicKey implements PublicKey {

	private RSAKeyParameters keyParameters;

	public EsecRSAPublicKey(RSAKeyParameters keyParameters) {
		this.keyParameters = keyParameters;
	}
	
	public EsecRSAPublicKey(byte[] rsaPublicKey){
		try {
			// The cast assumes an RSA key; any other algorithm in the bytes raises
			// ClassCastException.
			this.keyParameters = (RSAKeyParameters) PublicKeyFactory
					.createKey(rsaPublicKey);
		} catch (IOException e) {
			throw new InvalidKeyException("Not possible decode the key", e);
		}
	}

	@Override
	public String getAlgorithm() {
		return "RSA";
	}

	@Override
	public String getFormat() {
		return "X.509";
	}

	@Override
	public byte[] getEncoded() {
		try {
			// The output is the same SubjectPublicKeyInfo form the byte constructor accepts, so
			// encoding and then decoding yields equal parameters.
			return SubjectPublicKeyInfoFactory
					.createSubjectPublicKeyInfo(keyParameters).toASN1Primitive()
					.getEncoded();
		} catch (IOException e) {
			throw new InvalidKeyException("Not possible encode the key", e);
		}
	}

	/**
	 * Shows the modulus and the public exponent in hex, one per line, separated by the platform
	 * line separator.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");

		buf.append("RSA Public Key").append(nl);
		buf.append("             modulus: ");
		buf.append(this.keyParameters.getModulus().toString(16)).append(nl);
		buf.append("             exponent: ");
		buf.append(this.keyParameters.getExponent().toString(16)).append(nl);

		return buf.toString();
	}

	public RSAKeyParameters getKeyParameters(){
		return this.keyParameters;
	}
}
