/*
 * Reads unaligned PER values from a byte array or InputStream, each read delegating to
 * PERUnalignedDecoderUtils on this stream. Reads must follow the same order and bounds as the
 * matching UperOutputStream writes, and checked exceptions are rethrown as EsecRuntimeException.
 */
package br.com.jalvalor.icpm.per.unaligned;

import br.com.jalvalor.icpm.per.exceptions.ConstraintException;
import br.com.jalvalor.icpm.per.utils.BitArrayInputStream;

import esec.lang.EsecRuntimeException;

import java.io.InputStream;

public class UperInputStream extends BitArrayInputStream {
	
	public UperInputStream(byte[] byteArray) {
		super(byteArray);
	}

	public UperInputStream(InputStream byteStream) {
		super(byteStream);
	}

	public int readInt() {
		return PERUnalignedDecoderUtils.decodeInt(this);
	}

	public int readInt(int min, int max) {
		return PERUnalignedDecoderUtils.decodeInt(this, new Integer(min), new Integer(max));
	}

	public long readLong(long min, long max) {
		return PERUnalignedDecoderUtils.decodeLong(this, new Long(min), new Long(max));
	}

	public boolean readBoolean() {
		return PERUnalignedDecoderUtils.decodeBoolean(this);
	}
	
	/**
	 * Any exception from decoding becomes EsecRuntimeException.
	 */
	public String readString(int stringType) {
		try {
			return PERUnalignedDecoderUtils.decodeString(this, stringType);
		} catch (Exception e) {
			throw new EsecRuntimeException("Cannot decode string", e);
		}
	}

	public String readUtf8String() {
		// 12 is the ASN.1 UTF8String tag
		return readString(12);
	}
	
	public int readEnum(int maxValue) {
		return PERUnalignedDecoderUtils.decodeEnum(this, maxValue);
	}

	public int readChoice(int size) {
		// writeChoice adds 1 before encoding, so subtracting 1 restores the 0-based index.
		return PERUnalignedDecoderUtils.decodeChoicePreamble(this, size) - 1;
	}

	/**
	 * A null preamble still reads a preamble for zero optional fields and returns null. Otherwise
	 * the bits for numOptionals fields go into the preamble, which is returned for nextBit calls.
	 */
	public Preamble readSequence(Preamble preamble) {
		if (preamble==null) {
			PERUnalignedDecoderUtils.decodeSequencePreamble(this, 0);
			return null;
		} else {
			return preamble.fill(PERUnalignedDecoderUtils.decodeSequencePreamble(this, preamble.numOptionals));
		}
	}
	
	public int readSequenceOf() {
		try {
			return PERUnalignedDecoderUtils.decodeSequenceOfPreamble(this);
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot decode sequence-of", e);
		}
	}
	
	public byte[] readOctetString() {
		try {
			return PERUnalignedDecoderUtils.decodeOctetString(this);
		} catch (ConstraintException e) {
			throw new EsecRuntimeException("Cannot decode octet-string", e);
		}
	}
}
