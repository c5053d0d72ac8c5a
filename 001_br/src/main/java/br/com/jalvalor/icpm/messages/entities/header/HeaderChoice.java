/*
 * Holds one of two header kinds as a choice, MobileHeader at index 0 and ServerHeader at index 1.
 * Each typed setter stores its header together with its index, and newValue builds an empty header
 * for the current index.
 */
package br.com.jalvalor.icpm.messages.entities.header;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeChoiceException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.messages.base.types.asn1.Choice;

public class HeaderChoice extends Choice {

    /**
     * The number of alternatives given to Choice. It has to stay equal to the number of cases that
     * newValue handles.
     */
    private static final int SIZE = 2;

    public static final int MOBILE_HEADER_INDEX = 0;
    public static final int SERVER_HEADER_INDEX = 1;

    public HeaderChoice() {
        super(SIZE);
    }

    public HeaderChoice(final MessagePart value, final int index) {
        super(value, index, SIZE);
    }

    @Override
    public void newValue() {
        // The literals 0 and 1 equal the two index constants. Any other index throws
        // MessageDecodeChoiceException.
        switch (index) {
        case 0:
            value = new MobileHeader();
            return;
        case 1:
            value = new ServerHeader();
            return;
        default:
            throw new MessageDecodeChoiceException("HeaderChoice", index);
        }
    }

    public void setMobileHeader(final MobileHeader mobileHeader) {
        setValue(mobileHeader, MOBILE_HEADER_INDEX);
    }

    public void setServerHeader(final ServerHeader serverHeader) {
        setValue(serverHeader, SERVER_HEADER_INDEX);
    }

}
