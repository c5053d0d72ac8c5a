package br.com.jalvalor.icpm.messages.base.types.string;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.messages.base.types.TextualType;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * 
 * Wrapper for the FlexString. It holds one of the base string
 * implementations or a UTF8 string, selected by the choice index.
 * 
 */
public class FlexString implements MessagePart, TextualType {

	/**
	 * 
	 * Option index for base11.
	 * 
	 */
	public static final int BASE11_INDEX = 0;

	/**
	 * 
	 * Option index for base19.
	 * 
	 */
	public static final int BASE19_INDEX = 1;

	/**
	 * 
	 * Option index for base30.
	 * 
	 */
	public static final int BASE30_INDEX = 2;

	/**
	 * 
	 * Option index for base50.
	 * 
	 */
	public static final int BASE50_INDEX = 3;

	/**
	 * 
	 * Option index for base95.
	 * 
	 */
	public static final int BASE95_INDEX = 4;

	/**
	 * 
	 * Option index for utf8.
	 * 
	 */
	public static final int UTF8_INDEX = 5;

	/**
	 * 
	 * Size of the choice.
	 * 
	 */
	public static final int SIZE = 6;

	/**
	 * 
	 * Stores a {@link CompactString} instance.
	 * 
	 */
	private CompactString value;

	/**
	 * 
	 * Stores the index of the choice.
	 * 
	 */
	private int index = -1;

	/**
	 * 
	 * Default constructor.
	 * 
	 */
	public FlexString() {
		super();

	}

	/**
	 * 
	 * Constructor of the class.
	 * 
	 * @param str
	 *            String
	 */
	public FlexString(String str) {
		super();
		this.setValue(str);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.MessagePart#encode(br.com.jalvalor.icpm.per.unaligned.UperOutputStream)
	 */
	@Override
	public void encode(UperOutputStream os) {
		// index must already be set to 0..5. A default-constructed instance has index -1 and a
		// null value.
		os.writeChoice(this.index, SIZE);
		this.value.encode(os);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.MessagePart#decode(br.com.jalvalor.icpm.per.unaligned.UperInputStream)
	 */
	@Override
	public MessagePart decode(UperInputStream is) {
		// The index is read first so that loadValue can pick the class. Any existing value
		// object is dropped so that loadValue creates one matching the decoded index.
		this.index = is.readChoice(SIZE);
		this.value = null;
		loadValue();
		this.value.decode(is);
		return this;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.TextualType#getValue()
	 */
	@Override
	public String getValue() {
		// On a default-constructed instance the index is -1, so this throws IllegalStateException.
		// toString also goes through here.
		loadValue();
		return this.value.getString();

	}

	/**
	 * 
	 * Creates a basic object according to the choice index.
	 * 
	 */
	private void loadValue() {

		if (this.value == null) {
			// The cases follow the index constants, which are the choice positions on the wire.
			// SIZE must equal the number of alternatives.
			switch (this.index) {
			case BASE11_INDEX:
				this.value = new Base11String();
				break;
			case BASE19_INDEX:
				this.value = new Base19String();
				break;
			case BASE30_INDEX:
				this.value = new Base30String();
				break;
			case BASE50_INDEX:
				this.value = new Base50String();
				break;
			case BASE95_INDEX:
				this.value = new Base95String();
				break;
			case UTF8_INDEX:
				this.value = new Utf8String();
				break;

			default:
				throw new IllegalStateException("FlexString Unknown: "
						+ this.index);

			}
		}
	}

	/**
	 * 
	 * Sets the string (always using UTF8 string).
	 * 
	 * @param str
	 *            String
	 */
	public void setValue(String str) {
		// Setting text always selects UTF8. The base alternatives only arise from decoding.
		this.index = UTF8_INDEX;
		this.value = new Utf8String(str);

	}

	/**
	 * 
	 * Get the choice index
	 * 
	 * @return Index of the choice
	 */
	public int getIndex() {
		return this.index;

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toString(0);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.icpm.messages.base.types.TextualType#toString(int)
	 */
	@Override
	public String toString(int level) {
		return "'" + this.getValue() + "' (FlexString index: " + this.index
				+ ")";
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both the choice index and the value are part of the identity, matching equals.
		result = prime * result + this.index;
		result = prime * result
				+ ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FlexString other = (FlexString) obj;
		if (this.index != other.index) {
			return false;
		}
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

}
