/*
 * Stands for a request with no body content: encoding writes nothing, decoding reads nothing and
 * no preamble is produced.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

public class EmptyRequestBody extends Sequence implements Body {
	@Override
	public Preamble getPreamble() {
		return null;
	}

	@Override
	protected void doEncode(final UperOutputStream out) {
	}

	@Override
	protected void doDecode(final UperInputStream stream, final Preamble preamble) {
	}

	@Override
	public String toString() {
		return toString(0);
	}

	@Override
	public String toString(final int level) {
		return PrintUtil.header(this.getClass()) + PrintUtil.footer(level);
	}

	@Override
	public int hashCode() {
		// Every instance equals every other instance of exactly this class, so a constant hash
		// keeps hashCode consistent with equals.
		return 0;
	}

	@Override
	public boolean equals(final Object obj) {
		// The check uses getClass, so an instance of a subclass is never equal to a plain
		// EmptyRequestBody.
		return obj != null && getClass() == obj.getClass();
	}
}
