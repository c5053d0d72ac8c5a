/*
 * Six-way choice holding one template parameter: an EnumRef, an Int8, Int16 or Int32 number, a
 * FlexString text or a BOOLEAN input flag. Typed constructors, setX methods and fromX factories
 * each pair a value with its fixed index, while newValue builds an empty alternative from an index
 * alone. The static of method converts plain Java objects, narrowing integers to the smallest
 * width whose bit length fits, so callers need not choose the alternative themselves.
 */
package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.types.asn1.BOOLEAN;
import br.com.jalvalor.icpm.messages.base.types.asn1.Choice;
import br.com.jalvalor.icpm.messages.base.types.numeric.Int16;
import br.com.jalvalor.icpm.messages.base.types.numeric.Int32;
import br.com.jalvalor.icpm.messages.base.types.numeric.Int8;
import br.com.jalvalor.icpm.messages.base.types.string.FlexString;
import br.com.jalvalor.icpm.messages.entities.body.basic.EnumRef;
import br.com.jalvalor.icpm.per.unaligned.PERUnalignedUtils;

public class TemplateParam extends Choice {
	public static final int SIZE = 6;

	public static final int ENUMREF_INDEX = 0;
	public static final int INT8_INDEX = 1;
	public static final int INT16_INDEX = 2;
	public static final int INT32_INDEX = 3;
	public static final int TEXT_INDEX = 4;
	public static final int INPUT_INDEX = 5;

	/**
	 * Index constants 0 to 5 decide which class each index produces; an index outside that range
	 * throws IllegalStateException instead of leaving value unset.
	 */
	public void newValue() {
		switch (index) {
		case ENUMREF_INDEX:
			value = new EnumRef();
			break;
		case INT8_INDEX:
			value = new Int8();
			break;
		case INT16_INDEX:
			value = new Int16();
			break;
		case INT32_INDEX:
			value = new Int32();
			break;
		case TEXT_INDEX:
			value = new FlexString();
			break;
		case INPUT_INDEX:
			value = new BOOLEAN();
			break;
		default:
			throw new IllegalStateException("TemplateParam Unknown: " + index);
		}
	}

	public TemplateParam() {
		super(SIZE);
	}

	/**
	 * Each typed constructor pins its own index, so value and index stay matched; the setters
	 * below do the same through setValue.
	 */
	public TemplateParam(EnumRef v) {
		super(v, ENUMREF_INDEX, SIZE);
	}

	public TemplateParam(Int8 v) {
		super(v, INT8_INDEX, SIZE);
	}

	public TemplateParam(Int16 v) {
		super(v, INT16_INDEX, SIZE);
	}

	public TemplateParam(Int32 v) {
		super(v, INT32_INDEX, SIZE);
	}

	public TemplateParam(FlexString v) {
		super(v, TEXT_INDEX, SIZE);
	}

	public TemplateParam(BOOLEAN v) {
		super(v, INPUT_INDEX, SIZE);
	}

	public void setEnumRef(EnumRef v) {
		setValue(v, ENUMREF_INDEX);
	}

	public void setInt8Bits(Int8 v) {
		setValue(v, INT8_INDEX);
	}

	public void setInt16Bits(Int16 v) {
		setValue(v, INT16_INDEX);
	}

	public void setInt32Bits(Int32 v) {
		setValue(v, INT32_INDEX);
	}

	public void setText(FlexString v) {
		setValue(v, TEXT_INDEX);
	}
	
	public void setInput(BOOLEAN v) {
		setValue(v, INPUT_INDEX);
	}
	
    public static TemplateParam fromEnumRef(EnumRef v) {
        return new TemplateParam(v);
    }
    
    public static TemplateParam fromInput(BOOLEAN v) {
        return new TemplateParam(v);
    }
    
    public static TemplateParam fromText(FlexString v) {
        return new TemplateParam(v);
    }

    public static TemplateParam fromInt32Bits(Int32 v) {
        return new TemplateParam(v);
    }
    
    public static TemplateParam fromInt16Bits(Int16 v) {
        return new TemplateParam(v);
    }
    
    public static TemplateParam fromInt8Bits(Int8 v) {
        return new TemplateParam(v);
    }
    
	// Wraps a plain Java value in the matching choice; integers use the smallest fitting width
	public static TemplateParam of(Object object) {
		// Every branch either assigns result or throws, so the method never returns null.
		TemplateParam result = null;

		// Byte and Short are widened to Integer and sent back through of, so they follow the same
		// width selection; e.g. Short 300 is handled exactly like Integer 300.
		if (object instanceof Byte) {
			result = TemplateParam.of(new Integer(((Byte) object).intValue()));
		} else if (object instanceof Short) {
			result = TemplateParam.of(new Integer(((Short) object).intValue()));
		} else if (object instanceof Integer) {
			int i = (Integer) object;
			// The bit count from PERUnalignedUtils picks the narrowest alternative that holds the
			// value; a value measured at 12 bits, for instance, fails the 8-bit test and becomes
			// Int16.
			int bits = PERUnalignedUtils.getMaxBitLength(i);

			if (bits <= 8)
				result = fromInt8Bits(new Int8(i));
			else if (bits <= 16)
				result = fromInt16Bits(new Int16(i));
			else if (bits <= 32)
				result = fromInt32Bits(new Int32(i));
			else
				throw new IllegalStateException(
						"This number is too long. Type: "
								+ object.getClass().getName() + ". Value: "
								+ object + ".");
		} else if (object instanceof java.lang.Long) {
			// Longs are accepted only inside the int range: 3000000000 exceeds 2147483647 and
			// throws, while 70000 is cast to int and re-enters the Integer branch.
			long l = ((Long) object).longValue();
			if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
				throw new IllegalStateException(
						"This number is too long. Type: "
								+ object.getClass().getName() + ". Value: "
								+ object + ".");
			result = TemplateParam.of(new Integer((int) l));
		} else if (object instanceof EnumRef) {
			// EnumRef is stored as given, whereas String and Boolean are first wrapped in
			// FlexString and BOOLEAN.
			result = fromEnumRef((EnumRef) object);
		} else if (object instanceof String) {
			result = fromText(new FlexString((String) object));
		} else if (object instanceof Boolean) {
			result = fromInput(new BOOLEAN(((Boolean) object).booleanValue()));
		} else {
			// Any other type, such as Double or an array, is rejected here; a null argument also
			// reaches this branch because it matches no instanceof test, and then fails with
			// NullPointerException from getClass.
			throw new IllegalStateException(
					"The type of the parameter is not recognized by the structure of messages. Type: "
							+ object.getClass().getName() + ". Value: "
							+ object + ".");
		}

		return result;
	}
}
