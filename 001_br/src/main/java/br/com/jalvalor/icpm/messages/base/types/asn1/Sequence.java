/*
 * Base for ASN.1 SEQUENCE types that splits coding into a preamble step and a subclass body step.
 * encode writes getPreamble() and then calls doEncode. decode reads a preamble and passes it to
 * doDecode, so the subclass can see what the stream held.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Implementação base para todos os tipos ASN.1 SEQUENCE.
 */
public abstract class Sequence implements MessagePart {

	public Sequence() {
	}

	protected abstract Preamble getPreamble();

	protected abstract void doEncode(UperOutputStream buf);

	protected abstract void doDecode(UperInputStream buf, Preamble preamble);

	public void encode(UperOutputStream out) {
		out.writeSequence(getPreamble());
		doEncode(out);
	}

	public MessagePart decode(UperInputStream in) {
		// doDecode gets the Preamble returned by readSequence, not the one from getPreamble().
		Preamble read = in.readSequence(getPreamble());
		doDecode(in, read);
		return this;
	}
}
