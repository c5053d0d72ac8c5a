/*
 * Represents the reply that carries a single hsmPin text, encoded as an unaligned PER SEQUENCE
 * with one mandatory FlexString component. The String constructor wraps the value, doEncode writes
 * it, and doDecode reads it back into an instance made with the no-argument constructor. equals
 * and hashCode rest on hsmPin alone.
 */
package br.com.jalvalor.icpm.messages.entities.body;

import br.com.jalvalor.icpm.messages.base.Body;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.messages.base.types.asn1.Sequence;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.base.util.Codec;
import br.com.jalvalor.icpm.per.unaligned.Preamble;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

/**
 * ICP-Mobile HSM PIN Response body.
 * 
 * DEFINITION {@code
 * HsmPinResponseBody ::= SEQUENCE {
 *   hsmPin         FlexString
 * }
 * }
 * 
 */
public class HsmPinResponseBody extends Sequence implements Body {

    private FlexString hsmPin;

    public HsmPinResponseBody() {
        super();
    }

	public HsmPinResponseBody(String hsmPin) {
		super();
		this.hsmPin = new FlexString(hsmPin);
	}

    public Preamble getPreamble() {
        // There is no OPTIONAL or DEFAULT component, so null is returned and doDecode ignores its
        // preamble argument.
        return null;
    }

	@Override
	protected void doEncode(UperOutputStream out) {
		Codec.encode(out, this.hsmPin);
	}

	@Override
	protected void doDecode(UperInputStream in, Preamble preamble) {
		this.hsmPin = (FlexString) Codec.decode(in, FlexString.class);
	}

    /**
     * Typed as TextualType, although the field and the setter use FlexString.
     */
    public TextualType getHsmPin() {
		return hsmPin;
	}

	public void setHsmPin(FlexString hsmPin) {
		this.hsmPin = hsmPin;
	}

    @Override
    public String toString() {
        return toString(0);
    }

    public String toString(int level) {
        return
            PrintUtil.header(getClass()) +
            PrintUtil.attribute(level, "hsmPin", hsmPin) +
            PrintUtil.footer(level);
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null hsmPin gives 31 * 1 + 0 = 31.
		result = prime * result + ((hsmPin == null) ? 0 : hsmPin.hashCode());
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
		HsmPinResponseBody other = (HsmPinResponseBody) obj;
		if (hsmPin == null) {
			if (other.hsmPin != null)
				return false;
		} else if (!hsmPin.equals(other.hsmPin))
			return false;
		return true;
	}

}
