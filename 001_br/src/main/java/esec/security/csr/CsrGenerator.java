/*
 * Builds a DER encoded PKCS#10 certification request for a single common name and leaves the
 * signing to subclasses. getCertificationRequest first assembles the request info: version 0, a
 * subject with one commonName attribute, the public key's own encoding and an empty attributes
 * block. It then asks the subclass for the algorithm OID, its parameters and a signature over
 * those info bytes, and wraps all three in an outer SEQUENCE. Each builder writes a tag, then a
 * length, then the concatenated contents.
 */
package esec.security.csr;

import java.security.SecureRandom;

import esec.security.PrivateKey;
import esec.security.PublicKey;
import esec.security.asn.DEREncoderUtils;
import esec.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class CsrGenerator {

	/**
	 * Source of randomness that subclasses hand to their signers; it is supplied once at
	 * construction and shared by every request this instance builds.
	 */
	protected final SecureRandom random;

	public CsrGenerator(SecureRandom random) {
		this.random = random;
	}

	public byte[] getCertificationRequest(String commonName, PublicKey pbk, PrivateKey prk)
			throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);

		// The info is encoded first because the signature covers its complete bytes, tag and
		// length included, so any change to them after signing would invalidate the request.
		byte[] certificationRequestInfo = this.getCertificationRequestInfo(commonName, pbk);
		byte[] signatureAlgorithm = this.getSignatureAlgorithm(prk);
		byte[] signature = this.getSignature(pbk, prk, certificationRequestInfo);

		byte[] data = new byte[0];
		data = Arrays.concat(data, certificationRequestInfo);
		data = Arrays.concat(data, signatureAlgorithm);
		data = Arrays.concat(data, signature);

		DEREncoderUtils.writeLength(out, data.length);
		out.write(data, 0, data.length);

		return out.toByteArray();
	}

	protected abstract byte[] getSignature(PublicKey pbk, PrivateKey prk, byte[] dataToBeSigned)
			throws IOException;

	protected abstract byte[] getAlgorithm(PrivateKey prk) throws IOException;

	protected abstract byte[] getParameters(PrivateKey prk) throws IOException;

	private byte[] getSignatureAlgorithm(PrivateKey prk) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);

		byte[] algorithm = this.getAlgorithm(prk);
		byte[] parameters = this.getParameters(prk);

		byte[] data = new byte[0];
		data = Arrays.concat(data, algorithm);
		data = Arrays.concat(data, parameters);

		// The length goes out as one raw byte, which is the DER short form and so matches only
		// while algorithm and parameters together stay under 128 bytes.
		out.write(data.length);
		out.write(data, 0, data.length);

		return out.toByteArray();
	}

	private byte[] getCertificationRequestInfo(String commonName, PublicKey pbk) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);

		byte[] version = DEREncoderUtils.encodeInt(0);

		byte[] subject = this.getSubjectName(commonName);

		byte[] subjectPKInfo = pbk.getEncoded();

		byte[] data = new byte[0];
		data = Arrays.concat(data, version);
		data = Arrays.concat(data, subject);
		data = Arrays.concat(data, subjectPKInfo);
		// Tag 0xa0 with length 0 is the empty context-specific [0] attributes field, written even
		// though no attributes are added.
		data = Arrays.concat(data, new byte[] { (byte) 0xa0, 0x00 });

		DEREncoderUtils.writeLength(out, data.length);
		out.write(data, 0, data.length);

		return out.toByteArray();
	}

	private byte[] getSubjectName(String commonName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);

		byte[] rdnCommonName = this.getRelativeDistinguishedName("2.5.4.3", commonName);

		byte[] relativeDistinguishedName = new byte[0];
		relativeDistinguishedName = Arrays.concat(relativeDistinguishedName, rdnCommonName);

		DEREncoderUtils.writeLength(out, relativeDistinguishedName.length);
		out.write(relativeDistinguishedName, 0, relativeDistinguishedName.length);

		return out.toByteArray();
	}

	private byte[] getRelativeDistinguishedName(String oid, String value) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 0x31 is the SET tag that turns the single attribute into one relative distinguished
		// name.
		out.write(0x31);
		byte[] attributeTypeAndValue = this.getSubjectAttributeTypeAndValue(oid, value);
		DEREncoderUtils.writeLength(out, attributeTypeAndValue.length);
		out.write(attributeTypeAndValue, 0, attributeTypeAndValue.length);
		return out.toByteArray();
	}

	private byte[] getSubjectAttributeTypeAndValue(String oid, String commonName)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);
		byte[] type = DEREncoderUtils.encodeOIDFromString(oid);
		byte[] value = DEREncoderUtils.encodeUTF8String(commonName);

		DEREncoderUtils.writeLength(out, type.length + value.length);
		out.write(type, 0, type.length);
		out.write(value, 0, value.length);

		return out.toByteArray();
	}

}
