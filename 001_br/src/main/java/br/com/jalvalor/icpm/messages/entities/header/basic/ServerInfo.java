/*
 * Carries a mandatory server id and an optional certificate octet string and encodes them as a
 * UPER sequence. The certificate is named in getPreamble and is the only field decoded with the
 * preamble, read after serverId. Unlike the sibling sequences, getPreamble and doDecode are public
 * here.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.entities.simple.ServerId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/*
 ServerInfo ::= SEQUENCE {
 serverId ServerId,
 certificate OCTET STRING OPTIONAL }
 */
public class ServerInfo extends Sequence {

	private ServerId serverId;
	private OctetString certificate;

	public ServerInfo() {
	}

	public ServerInfo(ServerId serverId, OctetString certificate) {
		this.serverId = serverId;
		this.certificate = certificate;
	}

	/**
	 * certificate is the lone OPTIONAL field, hence a one-entry array.
	 */
	public Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { certificate }, null);
	}

	/**
	 * The order serverId then certificate must mirror doDecode and the ASN.1 definition.
	 */
	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.serverId);
		Codec.encode(out, this.certificate, null);
	}

	/**
	 * serverId is mandatory and read without the preamble. certificate takes the preamble since it
	 * may be absent.
	 */
	public void doDecode(UperInputStream in, Preamble preamble) {
		this.serverId = (ServerId) Codec.decode(in, ServerId.class);
		this.certificate = (OctetString) Codec.decode(in, OctetString.class, preamble);
	}

	public ServerId getServerId() {
		return serverId;
	}

	public void setServerId(ServerId serverId) {
		this.serverId = serverId;
	}

	public OctetString getCertificate() {
		return certificate;
	}

	public void setCertificate(OctetString certificate) {
		this.certificate = certificate;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int indent) {
		StringBuilder buffer = new StringBuilder(PrintUtil.header(getClass()));
		buffer.append(PrintUtil.attribute(indent, "serverId", serverId));
		buffer.append(PrintUtil.attribute(indent, "certificate", certificate));
		buffer.append(PrintUtil.footer(indent));
		return buffer.toString();
	}

	/**
	 * Null fields contribute 0, and hashing covers the same fields equals checks, so equal objects
	 * hash equally.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((certificate == null) ? 0 : certificate.hashCode());
		result = prime * result + ((serverId == null) ? 0 : serverId.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class, and a null field matches only a null field.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerInfo other = (ServerInfo) obj;
		if (certificate == null) {
			if (other.certificate != null)
				return false;
		}
		else if (!certificate.equals(other.certificate))
			return false;
		if (serverId == null) {
			if (other.serverId != null)
				return false;
		}
		else if (!serverId.equals(other.serverId))
			return false;
		return true;
	}
}
