/*
 * Writes unaligned PER values into an in-memory bit array, each write delegating to
 * PERUnalignedEncoderUtils with this stream. A checked ConstraintException is rethrown as
 * EsecRuntimeException, and so is any exception while writing a string. The sizes the encoder
 * returns are dropped.
 */
package br.com.jalvalor.icpm.per.unaligned;

import br.com.jalvalor.icpm.per.exceptions.ConstraintException;
import br.com.jalvalor.icpm.per.utils.BitArrayOutputStream;

import esec.lang.EsecRuntimeException;

import java.util.Vector;

public class UperOutputStream extends BitArrayOutputStream {

	public UperOutputStream() {
		super();
	}

	public UperOutputStream(int initialSize) {
		super(initialSize);
	}

	/**
	 * With no bounds it writes a length byte plus the minimal two's-complement bytes.
	 */
	public void writeInt(int value) {
		try {
			PERUnalignedEncoderUtils.encodeInteger(value, this);
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot encode integer", e);
		}
	}

	/**
	 * A value outside min..max raises EsecRuntimeException; inside, only the bits that max - min
	 * needs are written, so 0..7 takes 3 bits.
	 */
	public void writeInt(int value, int min, int max) {
		try {
			PERUnalignedEncoderUtils.encodeInteger(value, this, new Integer(min), new Integer(max));
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot encode integer", e);
		}
	}

	public void writeLong(long value, long min, long max) {
		try {
			PERUnalignedEncoderUtils.encodeLong(value, this, new Long(min), new Long(max));
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot encode long", e);
		}
	}

	public void writeBoolean(boolean value) {
		PERUnalignedEncoderUtils.encodeBoolean(value, this);
	}
	
	public void writeString(String value, int stringType) {
		try {
			PERUnalignedEncoderUtils.encodeString(value, this, stringType);
		} catch (Exception e) {
			throw new EsecRuntimeException("Cannot encode string", e);
		}
	}

	public void writeUtf8String(String value) {
		// 12 is the ASN.1 UTF8String tag
		writeString(value, 12);
	}
	
	/**
	 * Writes value in the bits maxValue needs, with no range check.
	 */
	public void writeEnum(int value, int maxValue) {
		PERUnalignedEncoderUtils.encodeEnum(value, this, maxValue);
	}
	
	/**
	 * index is 0-based; the +1 matches encodeChoicePreamble's 1..size range, so index 0 of 4 is
	 * written as the bits 00.
	 */
	public void writeChoice(int index, int size) {
		PERUnalignedEncoderUtils.encodeChoicePreamble(index + 1, this, size);
	}

	/**
	 * A null preamble writes no presence bits.
	 */
	public void writeSequence(Preamble preamble) {
		if (preamble==null) {
			PERUnalignedEncoderUtils.encodeSequencePreamble(this, new Object[0]);
		} else {
			PERUnalignedEncoderUtils.encodeSequencePreamble(this, preamble.optionals);
		}
	}

	/**
	 * Writes only the element count; the elements must be written after it.
	 */
	public void writeSequenceOf(Vector value) {
		try {
			PERUnalignedEncoderUtils.encodeSequenceOfPreamble(value, this);
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot encode sequence-of", e);
		}
	}
	
	/**
	 * Writes a length header, split into fragments at 16384 bytes or more, then the raw bytes.
	 */
	public void writeOctetString(byte[] value) {
		try {
			PERUnalignedEncoderUtils.encodeOctetString(value, this);
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot encode octet-string", e);
		}
	}
}
