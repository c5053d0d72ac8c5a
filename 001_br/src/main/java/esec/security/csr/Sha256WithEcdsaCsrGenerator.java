/*
 * Signs certification requests with ECDSA over SHA-256, naming the algorithm by OID
 * 1.2.840.10045.4.3.2 with no parameters. The request info is hashed here, and the hash is signed
 * with the private key and the shared random source. The signature is checked against the public
 * key before it is DER encoded and wrapped as a BIT STRING.
 */
package esec.security.csr;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.crypto.ecdsa.StdDSAEncoder;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;

import esec.lang.EsecRuntimeException;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.asn.DEREncoderUtils;

import java.io.IOException;

public class Sha256WithEcdsaCsrGenerator extends CsrGenerator {
	
	public Sha256WithEcdsaCsrGenerator(SecureRandom random) {
		super(random);
	}

	@Override
	protected byte[] getSignature(PublicKey pbk, PrivateKey prk, byte[] dataToBeSigned) {
		try {
			// ECDSASigner works on a digest rather than on the message, so the 32-byte SHA-256
			// result is computed first and is what both signing and verification receive.
			byte[] hash = new byte[32];
			SHA256Digest digest = new SHA256Digest();
			digest.update(dataToBeSigned, 0, dataToBeSigned.length);
			digest.doFinal(hash, 0);
			
			ParametersWithRandom parametersWithRandom = new ParametersWithRandom(((EsecECDSAPrivateKey)prk).getKeyParameters(), random);
			ECDSASigner ecdsaSigner = new ECDSASigner();
			ecdsaSigner.init(true, parametersWithRandom);
			BigInteger[] signatureBigInteger = ecdsaSigner.generateSignature(hash);
			
			// Checking the fresh signature with the supplied public key catches a key pair whose
			// halves do not match, stopping the request before it is encoded.
			if(!this.verify(pbk, hash, signatureBigInteger)) {
				throw new IllegalStateException("This key generated is invalid. Try again.");
			}
			
			byte[] signature = StdDSAEncoder.derEncode(signatureBigInteger);
			return DEREncoderUtils.encodeBitString(signature);
			
		} catch (IOException e) {
			throw new EsecRuntimeException(e.getMessage(), e);
		}
	}
	
	/**
	 * Expects an EC public key; any other key type fails the cast with ClassCastException.
	 * signature[0] and signature[1] are the r and s values produced by generateSignature.
	 */
	private boolean verify(PublicKey pbk, byte[] hash, BigInteger[] signature) {
		ECDSASigner ecdsaSigner = new ECDSASigner();
		ecdsaSigner.init(false, ((EsecECDSAPublicKey)pbk).getKeyParameters());
		return ecdsaSigner.verifySignature(hash, signature[0], signature[1]);
	}

	@Override
	protected byte[] getAlgorithm(PrivateKey prk) throws IOException {
		return DEREncoderUtils.encodeOIDFromString("1.2.840.10045.4.3.2");
	}

	@Override
	protected byte[] getParameters(PrivateKey prk) {
		// ECDSA signature algorithm identifiers carry no parameters.
		return new byte[0];
	}
	
}
