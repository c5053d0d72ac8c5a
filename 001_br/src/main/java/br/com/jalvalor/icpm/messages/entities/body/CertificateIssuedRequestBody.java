/*
 * Carries a newly issued certificate's data as a sequence of seven mandatory fields followed by
 * the optional certificate bytes, each written and read through Codec. The convenience constructor
 * wraps plain Java values in their message types, while the no-argument constructor leaves every
 * field null for doDecode to fill. getPreamble marks whether the certificate is present, doEncode
 * writes the eight fields, and doDecode reads them back in the same order, consulting the preamble
 * only for the certificate.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.asn1.UTCTime;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.simple.CertificateId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;
import esec.util.Arrays;

import java.util.Calendar;

/**
 * Body of a certificate-issued request (type 11): the new certificate's id, names, serial,
 * validity and key cipher, then the certificate itself, which is optional.
 */
public class CertificateIssuedRequestBody extends Sequence implements Body {
	/**
	 * The seven fields before certificate are written on every encode; the convenience constructor
	 * wraps their values without checks of its own.
	 */
	private CertificateId certificateId;
	private FlexString subjectDN;
	private FlexString issuerDN;
	private FlexString serial;
	private UTCTime notBefore;
	private UTCTime notAfter;
	private AsymmetricCipher asymmetricCipher;
	private OctetString certificate;

	/**
	 * Leaves every field null, to be filled by doDecode.
	 */
	public CertificateIssuedRequestBody() {
		super();
	}

	/**
	 * A certificate that Arrays.isEmpty reports empty is left out.
	 */
	public CertificateIssuedRequestBody(int certificateId, String subjectDN, String issuerDN,
			String serial, Calendar notBefore, Calendar notAfter, int asymmetricCipher,
			byte[] certificate) {
		super();
		this.certificateId = new CertificateId(certificateId);
		this.subjectDN = new FlexString(subjectDN);
		this.issuerDN = new FlexString(issuerDN);
		this.serial = new FlexString(serial);
		this.notBefore = new UTCTime(notBefore);
		this.notAfter = new UTCTime(notAfter);
		this.asymmetricCipher = new AsymmetricCipher(asymmetricCipher);
		// The null stored here is what getPreamble receives for the certificate, which is how an
		// empty array ends up marked absent.
		this.certificate = Arrays.isEmpty(certificate) ? null : new OctetString(certificate);
	}

	@Override
	public Preamble getPreamble() {
		// certificate, the one optional field, is also the only one encoded with a default and
		// decoded against the preamble.
		return Preamble.ofSequence(new Object[] { certificate }, null);
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
		// The order must match doDecode exactly.
		Codec.encode(out, certificateId);
		Codec.encode(out, subjectDN);
		Codec.encode(out, issuerDN);
		Codec.encode(out, serial);
		Codec.encode(out, notBefore);
		Codec.encode(out, notAfter);
		Codec.encode(out, asymmetricCipher);
		// The null default matches getPreamble, which passes no defaults array; if the certificate
		// ever gets a default, give it in both places.
		Codec.encode(out, certificate, null);
	}

	@Override
	protected void doDecode(final UperInputStream in, final Preamble preamble) {
		// Mandatory fields are read without the preamble in the exact order doEncode wrote them;
		// adding or moving one on a single side shifts every later read.
		certificateId = Codec.decode(in, CertificateId.class);
		subjectDN = Codec.decode(in, FlexString.class);
		issuerDN = Codec.decode(in, FlexString.class);
		serial = Codec.decode(in, FlexString.class);
		notBefore = Codec.decode(in, UTCTime.class);
		notAfter = Codec.decode(in, UTCTime.class);
		asymmetricCipher = Codec.decode(in, AsymmetricCipher.class);
		certificate = Codec.decode(in, OctetString.class, preamble);
	}

	/**
	 * The getters return the stored wrappers themselves, so changing one, such as the public value
	 * array of getCertificate's result, changes this body and its hash.
	 */
	public CertificateId getCertificateId() {
		return certificateId;
	}

	/**
	 * Exposed as TextualType, so callers see the text interface rather than FlexString.
	 */
	public TextualType getSubjectDN() {
		return subjectDN;
	}

	public TextualType getIssuerDN() {
		return issuerDN;
	}

	public TextualType getSerial() {
		return serial;
	}

	public UTCTime getNotBefore() {
		return notBefore;
	}

	public UTCTime getNotAfter() {
		return notAfter;
	}

	public AsymmetricCipher getAsymmetricCipher() {
		return asymmetricCipher;
	}

	/**
	 * Null when the request carries no certificate.
	 */
	public OctetString getCertificate() {
		return certificate;
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		// level goes to every attribute and the footer; the header depends only on the runtime
		// class, so a subclass prints its own class name.
		return PrintUtil.header(this.getClass())
				+ PrintUtil.attribute(level, "certificateId", certificateId)
				+ PrintUtil.attribute(level, "subjectDN", subjectDN)
				+ PrintUtil.attribute(level, "issuerDN", issuerDN)
				+ PrintUtil.attribute(level, "serial", serial)
				+ PrintUtil.attribute(level, "notBefore", notBefore)
				+ PrintUtil.attribute(level, "notAfter", notAfter)
				+ PrintUtil.attribute(level, "asymmetricCipher", asymmetricCipher)
				+ PrintUtil.attribute(level, "certificate", certificate)
				+ PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the eight fields in the order equals checks them, using 0 for null; a body from
		// the no-argument constructor, with every field null, hashes to 31 to the eighth power
		// after int overflow.
		result = prime * result + ((certificateId == null) ? 0 : certificateId.hashCode());
		result = prime * result + ((subjectDN == null) ? 0 : subjectDN.hashCode());
		result = prime * result + ((issuerDN == null) ? 0 : issuerDN.hashCode());
		result = prime * result + ((serial == null) ? 0 : serial.hashCode());
		result = prime * result + ((notBefore == null) ? 0 : notBefore.hashCode());
		result = prime * result + ((notAfter == null) ? 0 : notAfter.hashCode());
		result = prime * result + ((asymmetricCipher == null) ? 0 : asymmetricCipher.hashCode());
		result = prime * result + ((certificate == null) ? 0 : certificate.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final CertificateIssuedRequestBody other = (CertificateIssuedRequestBody) obj;
		// A null field matches only a null field.
		return (certificateId != null ? certificateId.equals(other.certificateId) : other.certificateId == null)
				&& (subjectDN != null ? subjectDN.equals(other.subjectDN) : other.subjectDN == null)
				&& (issuerDN != null ? issuerDN.equals(other.issuerDN) : other.issuerDN == null)
				&& (serial != null ? serial.equals(other.serial) : other.serial == null)
				&& (notBefore != null ? notBefore.equals(other.notBefore) : other.notBefore == null)
				&& (notAfter != null ? notAfter.equals(other.notAfter) : other.notAfter == null)
				&& (asymmetricCipher != null ? asymmetricCipher.equals(other.asymmetricCipher) : other.asymmetricCipher == null)
				&& (certificate != null ? certificate.equals(other.certificate) : other.certificate == null);
	}
}
