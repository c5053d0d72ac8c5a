/*
 * Pairs a server id with a certificate octet string and serialises them as a sequence through
 * Codec. The server id is written and read first, then the certificate. Only the certificate
 * appears in getPreamble, gets the extra null on encode and gets the preamble on decode. Unlike
 * the sibling types, getPreamble and doDecode are public here, so code outside the class hierarchy
 * can call them directly.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.OctetString;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.messages.v7.entities.simple.ServerId;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class ServerInfo extends Sequence {

	private ServerId serverId;
	private OctetString certificate;

	public ServerInfo() {}

	public ServerInfo(ServerId serverId, OctetString certificate) {
		this.serverId = serverId;
		this.certificate = certificate;
	}

	@Override
	public Preamble getPreamble() {
		return Preamble.ofSequence(new Object[] { certificate }, null);
	}

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, serverId);
		Codec.encode(out, certificate, null);
	}

	/**
	 * Must mirror the order in doEncode: server id first, then the certificate with the preamble.
	 */
	@Override
	public void doDecode(UperInputStream in, Preamble preamble) {
		serverId = (ServerId) Codec.decode(in, ServerId.class);
		certificate = (OctetString) Codec.decode(in, OctetString.class, preamble);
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

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(int level) {
		StringBuilder b = new StringBuilder();

		b.append(PrintUtil.header(this.getClass()));
		b.append(PrintUtil.attribute(level, "serverId", serverId));
		b.append(PrintUtil.attribute(level, "certificate", certificate));
		b.append(PrintUtil.footer(level));

		return b.toString();
	}

	/**
	 * Certificate is hashed before serverId; both null gives 31 * 31 = 961, and only certificate
	 * set with hash h gives 31 * (31 + h).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((certificate == null) ? 0 : certificate.hashCode());
		result = (prime * result) + ((serverId == null) ? 0 : serverId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class check, so a subclass instance is never equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ServerInfo other = (ServerInfo) obj;
		// A null field matches only another null field; otherwise the field's own equals decides.
		if (certificate == null) {
			if (other.certificate != null) {
				return false;
			}
		} else if (!certificate.equals(other.certificate)) {
			return false;
		}
		if (serverId == null) {
			if (other.serverId != null) {
				return false;
			}
		} else if (!serverId.equals(other.serverId)) {
			return false;
		}
		return true;
	}

}
