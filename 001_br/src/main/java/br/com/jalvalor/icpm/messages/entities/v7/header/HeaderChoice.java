/*
 * Holds one of two header alternatives, chosen by index: 0 for the mobile header and 1 for the
 * server header. newValue creates an empty instance of whichever alternative the current index
 * selects.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeChoiceException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.messages.base.types.asn1.Choice;

public class HeaderChoice extends Choice {
	
	public static final int MOBILE_HEADER_INDEX = 0;
	public static final int SERVER_HEADER_INDEX = 1;
	private static final int SIZE = 2;

	public HeaderChoice() {
		super(SIZE);
	}

	public HeaderChoice(MessagePart value, int index) {
		super(value, index, SIZE);
	}

	@Override
	public void newValue() {
		switch (index) {
		case MOBILE_HEADER_INDEX:
			value = new MobileHeader();
			break;
		case SERVER_HEADER_INDEX:
			value = new ServerHeader();
			break;
		// Any index other than 0 or 1 is rejected with a decode-choice exception, because SIZE
		// allows only two alternatives.
		default:
			throw new MessageDecodeChoiceException("HeaderChoice", index);
		}
	}

	/**
	 * Each setter pairs the value with its fixed index, so callers cannot mismatch an alternative
	 * and its index.
	 */
	public void setMobileHeader(MobileHeader mobileHeader) {
		setValue(mobileHeader, MOBILE_HEADER_INDEX);
	}
	
	public void setServerHeader(ServerHeader serverHeader) {
		setValue(serverHeader, SERVER_HEADER_INDEX);
	}

}
