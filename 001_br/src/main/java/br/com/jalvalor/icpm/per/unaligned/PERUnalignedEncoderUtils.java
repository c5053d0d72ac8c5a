/*
 * Encodes values into an unaligned PER bit stream: integers, booleans, strings, octet strings,
 * CHOICE indexes, enumerations, SEQUENCE presence bits and UTCTime. The public methods route into
 * three private primitives. encodeConstraintNumber writes a bounded value in exactly the bits its
 * range needs. encodeLengthDeterminant writes a one-byte, two-byte or fragment header.
 * encodeIntegerValueAsBytes writes the minimal two's-complement bytes. The bit-level writes cast
 * the stream to BitArrayOutputStream, and doAlign marks where aligned PER would pad; each method
 * returns a size that callers add up.
 */
package br.com.jalvalor.icpm.per.unaligned;

import br.com.jalvalor.icpm.per.exceptions.ConstraintException;
import br.com.jalvalor.icpm.per.exceptions.EncodeException;
import br.com.jalvalor.icpm.per.utils.BitArrayOutputStream;

import esec.math.SimpleBigInteger;
import esec.util.Strings;
import esec.util.TimeZoneUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

public class PERUnalignedEncoderUtils {

	/**
	 * With no bounds this takes the unconstrained form: a length byte, then the minimal big-endian
	 * bytes, so 300 gives 02 01 2C and returns 3.
	 */
	public static int encodeInteger(int value, OutputStream stream) throws ConstraintException {
		return encodeInteger(value, stream, null, null);
	}

	/**
	 * Widens the bounds to Long so that encodeLong handles int and long alike; a null bound stays
	 * null.
	 */
	public static int encodeInteger(int value, OutputStream stream, Integer min, Integer max) throws ConstraintException {
		Long longMin;
		if (min != null)
			longMin = new Long(min.longValue());
		else
			longMin = null;
		Long longMax;
		if (max != null)
			longMax = new Long(max.longValue());
		else
			longMax = null;
		return encodeLong(value, stream, longMin, longMax);
	}

	public static int encodeLong(long value, OutputStream stream, Long min, Long max) throws ConstraintException {
		int result = 0;
		// The constrained form needs both bounds; with either one null, neither bound is checked
		// and the value is written unconstrained.
		boolean hasConstraint = min != null && max != null;
		// The cast throws ClassCastException unless stream is a BitArrayOutputStream.
		BitArrayOutputStream bitStream = (BitArrayOutputStream) stream;
		if (hasConstraint) {
			// The range check throws ConstraintException before anything is written.
			PERUnalignedUtils.checkConstraints(value, min, max);
			result += encodeConstraintNumber(value, min.longValue(), max
					.longValue(), bitStream);
		} else {
			result += encodeUnconstraintNumber(value, bitStream);
		}
		return result;
	}

	/**
	 * Unboxes, so a null value throws NullPointerException.
	 */
	public static int encodeBoolean(Boolean value, OutputStream stream) {
		return encodeBoolean(value.booleanValue(), stream);
	}

	public static int encodeBoolean(boolean value, OutputStream stream) {
		doAlign(stream);
		((BitArrayOutputStream)stream).writeBit(value);
		return 1;
	}

	public static int encodeUTF8String(Object value, OutputStream stream) throws UnsupportedEncodingException, ConstraintException {
		// 12 is the ASN.1 UTF8String tag
		return encodeString(value, stream, 12);
	}

	/**
	 * Picks the layout by tag. The 7-bit types get a byte-count header and then 7 bits per byte.
	 * All other tags get a byte-count header and then whole bytes in the charset chosen by
	 * ASN1StringToBuffer.
	 */
	public static int encodeString(Object value, OutputStream stream, int stringType) throws UnsupportedEncodingException, ConstraintException {
		int resultSize;
		if (!PERUnalignedUtils.is7BitEncodedString(stringType)) {
			byte[] byteArray = PERUnalignedUtils.ASN1StringToBuffer(value, stringType);
			// The header counts encoded bytes, not characters, so a UTF-8 string of one two-byte
			// character has length 2.
			resultSize = encodeLength(byteArray.length, stream, null, null);
			doAlign(stream);
			resultSize += byteArray.length;
			if (byteArray.length > 0) {
				try {
					stream.write(byteArray);
				} catch (IOException e) {
					throw new EncodeException("Error on read bytes for 'encode string 7bit'.", e);
				}
			}
		} else {
			// Uses the platform default charset.
			byte[] byteArray = value.toString().getBytes();
			resultSize = encodeLength(byteArray.length, stream, null, null);
			if (byteArray.length != 0) {
				BitArrayOutputStream bitStream =  (BitArrayOutputStream) stream;
				for (int i = 0; i < byteArray.length; i++) {
					bitStream.writeBits(byteArray[i], 7);
				}
				// Rounds the bit total up to whole bytes: "ABC" is 21 bits, (21+7)/8 = 3, so the
				// method returns 1 + 3 = 4.
				resultSize += (byteArray.length * 7 + 7) / 8;
			}
		}
		return resultSize;
	}

	/**
	 * The index is 1-based; the range 1..numberOfPossibleChoices is shifted to start at zero, so
	 * with 3 choices index 2 is written as the 2 bits 01.
	 */
	public static int encodeChoicePreamble(int indexOfChoice, OutputStream stream, int numberOfPossibleChoices) {
		return encodeConstraintNumber(indexOfChoice, 1, numberOfPossibleChoices, (BitArrayOutputStream) stream);
	}

	public static int encodeSequenceOfPreamble(Vector value, OutputStream stream) throws ConstraintException {
		return encodeLength(value.size(), stream, null, null);
	}

	/**
	 * Writes one presence bit per entry in array order, 1 for non-null. Returns the bytes those
	 * bits fill: 10 fields give 10/8 + 1 = 2, and a null or empty array writes nothing and returns
	 * 0.
	 */
	public static int encodeSequencePreamble(OutputStream stream, Object[] optionalFields) {
		int resultBitSize = 0;
		int partialByte = 1;
		int resultSize;
		if (optionalFields != null) {
			for (int fieldIndex = 0; fieldIndex < optionalFields.length; fieldIndex++) {
				Object field = optionalFields[fieldIndex];
				((BitArrayOutputStream) stream).writeBit((field != null));
				resultBitSize++;
			}
		}
		doAlign(stream);
		resultSize = (resultBitSize / 8 + ((resultBitSize % 8 > 0) ? partialByte : 0));
		return resultSize;
	}

	/**
	 * Enumerations are 0-based: maxEnumIndex 5 needs 3 bits per value.
	 */
	public static int encodeEnum(int value, OutputStream stream, int maxEnumIndex) {
		return encodeConstraintNumber(value, 0, maxEnumIndex, (BitArrayOutputStream) stream);
	}

	/**
	 * Relies on encodeLength returning either a header size (1 or 2) or a fragment size (a
	 * multiple of 16384). A larger value means a fragment, whose bytes are written before the loop
	 * handles the rest. For 20000 bytes it writes 0xC1, 16384 bytes, a two-byte header and 3616
	 * bytes, and returns 20003. The loop ends only after a header, so an empty string writes 00
	 * and a string that ends with a fragment, such as 16384 bytes, gets a closing 00.
	 */
	public static int encodeOctetString(byte[] value, OutputStream stream) throws ConstraintException {
		// Counts header bytes: 1 per fragment header plus 1 or 2 for the closing header, added to
		// the payload length at the end.
		int numberOfExtraBytes = 0;
		int index = 0;
		int sizeOfString = value.length;
		int resultSize;
		do {
			resultSize = encodeLength(sizeOfString, stream, null, null);
			doAlign(stream);
			try {
				if (resultSize > 2) {
					stream.write(value, index, resultSize);
					numberOfExtraBytes++;
					index += resultSize;
					sizeOfString -= resultSize;
				} else {
					// Writes whatever is left after the fragments, which may be zero bytes.
					stream.write(value, index, value.length - index);
					numberOfExtraBytes += resultSize;
					sizeOfString -= value.length - index;
				}
			} catch (IOException e) {
				throw new EncodeException("Error on read bytes for 'encode octet string'.", e);
			}
		} while (resultSize > 2);
		//Return the size of the string plus extra bytes
		return value.length + numberOfExtraBytes;
	}

	/**
	 * With both bounds it writes constrained bits over min..max, and with max alone constrained
	 * bits over 0..max. Otherwise it writes the general length determinant, and a min given alone
	 * is neither checked nor used.
	 */
	public static int encodeLength(int value, OutputStream stream, Integer min, Integer max) throws ConstraintException {
		int resultSize = 0;
		BitArrayOutputStream bitStream = (BitArrayOutputStream) stream;
		PERUnalignedUtils.checkConstraints(value, min, max);
		if (min != null && max != null) {
			resultSize += encodeConstraintLengthDeterminant(value, min.intValue(), max.intValue(), bitStream);
		} else if (max != null) {
			resultSize += encodeConstraintLengthDeterminant(value, 0, max.intValue(), bitStream);
		} else {
			resultSize += encodeLengthDeterminant(value, bitStream);
		}
		return resultSize;
	}

	public static int encodeSimpleBigInteger(SimpleBigInteger value, OutputStream stream) throws ConstraintException {
		return encodeOctetString(value.toByteArray(), stream);
	}

	/**
	 * Writes the element count, then each element as its own length-prefixed octet string.
	 */
	public static int encodeSimpleBigInteger(SimpleBigInteger[] value, OutputStream stream) throws ConstraintException {
		int result = 0;
		result += encodeLength(value.length, stream, null, null);
		for(int i=0; i < value.length; i++) {
			result += encodeOctetString(value[i].toByteArray(), stream);
		}
		return result;
	}

	/**
	 * Builds YYMMDDhhmmssZ from the calendar that TimeZoneUtils.localTimeToUtcTime returns and
	 * writes it as a 7-bit string: 13 characters give 1 + (91+7)/8 = 13.
	 */
	public static int encodeUTCTime(Calendar value, OutputStream stream) throws UnsupportedEncodingException, ConstraintException {
		//Convert local time to UTC time
		Calendar calendar = TimeZoneUtils.localTimeToUtcTime(value);

		// Keeps only the last two year digits; each field goes through Strings.leftPad with width
		// 2 and '0'.
		String year = Strings.leftPad(new Integer(calendar.get(Calendar.YEAR) % 100).toString(), 2, '0');
		// Calendar.MONTH is zero-based, so the +1 turns January's 0 into "01".
		String month = Strings.leftPad(new Integer(calendar.get(Calendar.MONTH) + 1).toString(), 2, '0');
		String day = Strings.leftPad(new Integer(calendar.get(Calendar.DATE)).toString(), 2, '0');
		String hour = Strings.leftPad(new Integer(calendar.get(Calendar.HOUR_OF_DAY)).toString(), 2, '0');
		String minute = Strings.leftPad(new Integer(calendar.get(Calendar.MINUTE)).toString(), 2, '0');
		String second = Strings.leftPad(new Integer(calendar.get(Calendar.SECOND)).toString(), 2, '0');
		String utcTime = year + month + day + hour + minute + second + "Z";
		//Zero the millisecond field
		calendar.set(Calendar.MILLISECOND, 0);
		//Write the UTC time (23 is the ASN.1 UTCTime tag)
		return encodeString(utcTime, stream, 23);
	}

		/**
		 * Writes value - min in exactly the bits that max - min needs, most significant first:
		 * whole bytes while more than 8 bits remain, then the leftover bits one at a time. For
		 * 0..1000 (10 bits), value 5 becomes the byte 00000001 and then the bits 01, and the
		 * method returns 2. A zero range writes nothing and returns 0.
		 */
		private static int encodeConstraintNumber(long value, long min, long max, BitArrayOutputStream stream) {
			int result = 0;
			long valueRange = max - min;
			long narrowedVal = value - min;
			int maxBitLen = PERUnalignedUtils.getMaxBitLength(valueRange);

			if (valueRange != 0) {
				int currentBit = maxBitLen;

				while (currentBit > 8) {
					currentBit -= 8;
					result += 1;
					// Shifting by the bits still to come brings the next 8 bits down to the lowest
					// byte of the int passed to write.
					stream.write((int)(narrowedVal >>> currentBit));
				}

				if (currentBit > 0) {
					for (int i = currentBit - 1; i >= 0; i--) {
						int bitValue = (int) (narrowedVal >> i & 1);
						stream.writeBit(bitValue);
					}
					result += 1;
				}
			}
			return result;
		}

		private static int encodeUnconstraintNumber(long value, BitArrayOutputStream stream) {
			int result = 0;
			int intLen = PERUnalignedUtils.getIntegerLength(value);
			result += encodeLengthDeterminant(intLen, stream);
			doAlign(stream);
			result += encodeIntegerValueAsBytes(value, stream);
			return result;
		}

		// Unaligned PER: no alignment is performed
		private static void doAlign(OutputStream stream) {
		}
		
		/**
		 * Three forms by size. Under 128 it writes one byte holding the length and returns 1; 300
		 * gives 81 2C and returns 2. Otherwise it writes 0xC0 | m with m = min(length / 16384, 4)
		 * and returns m * 16384, the content bytes that header covers, so 70000 gives C4 and
		 * returns 65536.
		 */
		private static int encodeLengthDeterminant(int length, BitArrayOutputStream stream) {
			int result;
			doAlign(stream);
			if (length >= 0 && length < 128) {
				stream.write(length);
				result = 1;
			} else if (length < 16384) {
				stream.write(((length >>> 8) & 0x3F) | 0x80);
				stream.write(length);
				result = 2;
			} else {
				int fragments = length / 16384;
				if (fragments > 4)
					fragments = 4;
				result = fragments * 16384;
				fragments = fragments | 0xC0;
				stream.write(fragments);
			}
			return result;
		}

		/**
		 * Writes integerSize bytes, high byte first; >> keeps the sign, so -129 gives FF 7F.
		 */
		private static int encodeIntegerValueAsBytes(long value, OutputStream stream) {
			int integerSize = PERUnalignedUtils.getIntegerLength(value);
			for (int byteIndex = integerSize - 1; byteIndex >= 0; byteIndex--) {
				long valueTmp = value >> (byteIndex * 8);
				int byteValue = (int) (0xFFL & valueTmp);
				try {
					stream.write(byteValue);
				} catch (IOException e) {
					throw new EncodeException("Error on read bytes for 'encode integer value'.", e);
				}
			}
			return integerSize;
		}

		/**
		 * Above 65535 the min bound is not used at all.
		 */
		private static int encodeConstraintLengthDeterminant(int length, int min, int max, BitArrayOutputStream stream) {
			//When the upper bound of the range is above 65535 it uses unconstraint length encoding.
			if (max <= 0xFFFF) {
				return encodeConstraintNumber(length, min, max, stream);
			} else {
				return encodeLengthDeterminant(length, stream);
			}
		}

}
