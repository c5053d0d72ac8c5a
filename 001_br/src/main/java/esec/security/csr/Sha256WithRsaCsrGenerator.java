/*
 * Signs certification requests with RSA PKCS#1 v1.5 over SHA-256, naming the algorithm by OID
 * 1.2.840.113549.1.1.11 with an explicit NULL parameter. The whole request info is passed to the
 * signer, and the signature is checked against the public key. The raw signature bytes are then
 * wrapped as a BIT STRING.
 */
package esec.security.csr;

import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPrivateCrtKey;
import br.com.jalvalor.icpm.crypto.rsa.EsecRSAPublicKey;
import java.security.SecureRandom;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.RSADigestSigner;

import esec.lang.EsecRuntimeException;
import esec.security.GeneralSecurityException;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.asn.DEREncoderUtils;

import java.io.IOException;

public class Sha256WithRsaCsrGenerator extends CsrGenerator {
	
	public Sha256WithRsaCsrGenerator(SecureRandom random) {
		super(random);
	}
	
	@Override
	protected byte[] getSignature(PublicKey pbk, PrivateKey prk, byte[] data) throws IOException {
		// DataLengthException and CryptoException from the signer and GeneralSecurityException
		// from verify are rethrown unchecked as EsecRuntimeException, while IOException from
		// encodeBitString propagates as declared.
		try {
			
			// Unlike the ECDSA generator, the data is not hashed here: RSADigestSigner digests it
			// itself and wraps the hash in a DigestInfo before the RSA operation.
			RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
			signer.init(true, new ParametersWithRandom(((EsecRSAPrivateCrtKey)prk).getKeyParameters(), random));
			signer.update(data, 0, data.length);
			byte[] signature = signer.generateSignature();
			
			// Verifying the same data with the public key rejects a public key that does not
			// belong to the private key.
			if(!this.verify(pbk, data, signature)) {
				throw new IllegalStateException("This key generated is invalid. Try again.");
			}
			
			return DEREncoderUtils.encodeBitString(signature);
			
		} catch (GeneralSecurityException e) {
			throw new EsecRuntimeException(e.getMessage(), e);
		} catch (DataLengthException e) {
			throw new EsecRuntimeException(e.getMessage(), e);
		} catch (CryptoException e) {
			throw new EsecRuntimeException(e.getMessage(), e);
		}
	}
	
	private boolean verify(PublicKey pbk, byte[] data, byte[] signature) throws GeneralSecurityException {
		RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
		signer.init(false, new ParametersWithRandom(((EsecRSAPublicKey)pbk).getKeyParameters(), random));
		signer.update(data, 0, data.length);
		return signer.verifySignature(signature);
	}
	
	@Override
	protected byte[] getAlgorithm(PrivateKey prk) throws IOException {
		return DEREncoderUtils.encodeOIDFromString("1.2.840.113549.1.1.11");
	}

	@Override
	protected byte[] getParameters(PrivateKey prk) {
		// RSA algorithm identifiers carry an encoded NULL, so unlike the ECDSA generator this
		// returns a non-empty value.
		return DEREncoderUtils.encodeNullValue();
	}
	
}
