/*
 * Compact certificate made of a to-be-signed body (TbsCertificate) and a signature, written
 * together as one DER sequence. issue sets the issuer fields, hashes the encoded body with
 * SHA-256, signs that hash with ECDSA using the issuer's private key, and stores the signature
 * DER-encoded. verify repeats the hash over the current body and checks it against the issuer's
 * public key. All field accessors read and write through the TbsCertificate, so a setter called
 * after issue changes the body and makes the earlier signature fail verification.
 */
package br.com.jalvalor.icpm.crypto;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import br.com.jalvalor.icpm.crypto.ecdsa.StdDSAEncoder;
import br.com.jalvalor.icpm.per.exceptions.ConstraintException;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;

import esec.print.PrintUtil;
import esec.print.Printable;
import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.asn.DERDecoderUtils;
import esec.security.asn.DEREncoderUtils;
import esec.security.exceptions.InvalidKeyException;
import esec.util.Arrays;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IcpmCertificate implements Printable {	
	/**
	 * Starts as an empty body so that setters work on an instance made with the no-argument
	 * constructor.
	 */
	private TbsCertificate tbsCertificate = new TbsCertificate();
	/**
	 * Null until issue, setSignature or decode fills it.
	 */
	private byte[] signature;
		
	public IcpmCertificate() {}
	
	/**
	 * The issuer fields and the signature stay unset until issue is called.
	 */
	public IcpmCertificate(int serial, int subjectId, String commonName, String httpUri, String smsUri, PublicKey publicKey) {
		this.tbsCertificate.setSerial(serial);
		this.tbsCertificate.setSubjectId(subjectId);
		this.tbsCertificate.setCommonName(commonName);
		this.tbsCertificate.setHttpUri(httpUri);
		this.tbsCertificate.setSmsUri(smsUri);
		this.tbsCertificate.setPublicKey(publicKey);
	}
	
	/**
	 * Any failure, including malformed DER, is rethrown as IllegalStateException with the original
	 * cause attached.
	 */
	public static IcpmCertificate decode(byte[] byteArray) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
			IcpmCertificate icpmCertificate = decode(in);
			return icpmCertificate;
		} catch (Exception e) {
			throw new IllegalStateException("Could not decode the IcpmCertificate", e);
		}
	}
	
	public static IcpmCertificate decode(ByteArrayInputStream in) throws InvalidKeyException, ConstraintException, IOException {
		IcpmCertificate icpmCertificate = new IcpmCertificate();
		
		// The outer sequence's content is read into its own stream, then the body and the
		// signature are read from it in that order, the same order encode writes them.
		ByteArrayInputStream bodyIn = new ByteArrayInputStream(DERDecoderUtils.decodeSequence(in));
		icpmCertificate.setTbsCertificate(TbsCertificate.decode(bodyIn));
		icpmCertificate.setSignature(DERDecoderUtils.decodeOctetString(bodyIn));
			
		return icpmCertificate;
	}
	
	public byte[] encode() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			this.encode(out);
			return out.toByteArray();
		} catch (Exception e) {
			// Unlike decode, only the failure's message is kept, not the cause itself.
			throw new IllegalStateException("Could not encode the IcpmCertificate: " + e.getMessage());
		}
	}
	
	public void encode(ByteArrayOutputStream out) throws IOException {
		ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
		tbsCertificate.encode(bodyOut);
		bodyOut.write(DEREncoderUtils.encodeOctetString(signature));
		
		// The resulting layout is SEQUENCE { TbsCertificate, OCTET STRING signature }.
		out.write(DEREncoderUtils.encodeSequence(bodyOut.toByteArray()));
	}
	
	public void issue(int issuerId, int issuerCertSerial, PrivateKey issuerPrivateKey, SecureRandom secureRandom) throws IOException {
		// The issuer fields are set before the body is encoded, so the signature covers them.
		this.tbsCertificate.setIssuerId(issuerId);
		this.tbsCertificate.setIssuerCertSerial(issuerCertSerial);
		byte[] source = this.getTbsCertificate();
		Digest digestAlg = new SHA256Digest();
		// getDigestSize gives 32 for SHA-256, the same length verify allocates directly.
		byte[] hash = new byte[digestAlg.getDigestSize()];
		digestAlg.update(source, 0, source.length);
		digestAlg.doFinal(hash, 0);
		
		// The random source supplies the per-signature ECDSA nonce. The cast requires an
		// EsecECDSAPrivateKey.
		ParametersWithRandom parametersWithRandom = new ParametersWithRandom(((EsecECDSAPrivateKey) issuerPrivateKey).getKeyParameters(), secureRandom);
		ECDSASigner ecdsaSigner = new ECDSASigner();
		ecdsaSigner.init(true, parametersWithRandom);
		// The signer returns the pair r and s, which derEncode turns into a single byte array.
		BigInteger[] signature = ecdsaSigner.generateSignature(hash);
		
		this.signature = StdDSAEncoder.derEncode(signature);
	}
	
	public boolean verify(PublicKey issuerPublicKey) {
		try {
			byte[] hash = new byte[32];
			// The body is encoded again from its current fields, so any change made since issue
			// alters the hash.
			byte[] source = this.getTbsCertificate();
			Digest digestAlg = new SHA256Digest();
			digestAlg.update(source, 0, source.length);
			digestAlg.doFinal(hash, 0);

			byte[] signature = this.getSignature();

			// The first decoded value is passed as r and the second as s, matching the order issue
			// encoded them.
			BigInteger[] decodedSignature = StdDSAEncoder.derDecode(signature);
			ECDSASigner ecdsaSigner = new ECDSASigner();
			ecdsaSigner.init(false, ((EsecECDSAPublicKey) issuerPublicKey).getKeyParameters());
			return ecdsaSigner.verifySignature(hash, decodedSignature[0], decodedSignature[1]);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * @return the serial
	 */
	public int getSerial() {
		return tbsCertificate.getSerial();
	}

	/**
	 * @param serial the serial to set
	 */
	public void setSerial(int serial) {
		tbsCertificate.setSerial(serial);
	}
	
	/**
	 * @return the subjectId
	 */
	public int getSubjectId() {
		return tbsCertificate.getSubjectId();
	}

	/**
	 * @param subjectId the subjectId to set
	 */
	public void setSubjectId(int subjectId) {
		this.tbsCertificate.setSubjectId(subjectId);
	}

	/**
	 * @return the commonName
	 */
	public String getCommonName() {
		return tbsCertificate.getCommonName();
	}

	/**
	 * @param commonName the commonName to set
	 */
	public void setCommonName(String commonName) {
		this.tbsCertificate.setCommonName(commonName);
	}

	/**
	 * @return the httpUri
	 */
	public String getHttpUri() {
		return tbsCertificate.getHttpUri();
	}

	/**
	 * @param httpUri the httpUri to set
	 */
	public void setHttpUri(String httpUri) {
		this.tbsCertificate.setHttpUri(httpUri);
	}

	/**
	 * @return the smsUri
	 */
	public String getSmsUri() {
		return tbsCertificate.getSmsUri();
	}

	/**
	 * @param smsUri the smsUri to set
	 */
	public void setSmsUri(String smsUri) {
		this.tbsCertificate.setSmsUri(smsUri);
	}

	/**
	 * @return the publicKey
	 */
	public PublicKey getPublicKey() {
		return tbsCertificate.getPublicKey();
	}

	/**
	 * @param publicKey the publicKey to set
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.tbsCertificate.setPublicKey(publicKey);
	}

	/**
	 * @return the issuerId
	 */
	public int getIssuerId() {
		return tbsCertificate.getIssuerId();
	}

	/**
	 * @param issuerId the issuerId to set
	 */
	public void setIssuerId(int issuerId) {
		this.tbsCertificate.setIssuerId(issuerId);
	}
	
	
	
	/**
	 * @return the issuerCertSerial
	 */
	public int getIssuerCertSerial() {
		return tbsCertificate.getIssuerCertSerial();
	}

	/**
	 * @param issuerCertSerial the issuerCertSerial to set
	 */
	public void setIssuerCertSerial(int issuerCertSerial) {
		this.tbsCertificate.setIssuerCertSerial(issuerCertSerial);
	}


	/**
	 * @return the signature
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	/**
	 * @return the encoded tbsCertificate
	 */
	public byte[] getTbsCertificate() {
		// Returns a fresh encoding on each call, not the TbsCertificate object; issue and verify
		// hash this encoding.
		return this.tbsCertificate.encode();
	}

	/**
	 * @param tbsCertificate the tbsCertificate to set
	 */
	public void setTbsCertificate(TbsCertificate tbsCertificate) {
		// Replaces the whole body, including issuer fields, without touching the stored signature.
		this.tbsCertificate = tbsCertificate;
	}

	@Override
	public String toString() {
		return this.toString(0);
	}

	@Override
	public String toString(int level) {
		// Nested output is indented by level through PrintUtil.
		return PrintUtil.header(this.getClass()) +
			PrintUtil.attribute(level, "tbsCertificate", this.tbsCertificate) +
			PrintUtil.attribute(level, "signature", this.signature) +
			PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both the signature contents and the body take part, matching the fields compared in
		// equals.
		result = prime * result + Arrays.hashCode(signature);
		result = prime * result + ((tbsCertificate == null) ? 0 : tbsCertificate.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IcpmCertificate other = (IcpmCertificate) obj;
		// Signatures are compared by content; bodies are compared through TbsCertificate.equals.
		if (!Arrays.equals(signature, other.signature))
			return false;
		if (tbsCertificate == null) {
			if (other.tbsCertificate != null)
				return false;
		} else if (!tbsCertificate.equals(other.tbsCertificate))
			return false;
		return true;
	}
}
