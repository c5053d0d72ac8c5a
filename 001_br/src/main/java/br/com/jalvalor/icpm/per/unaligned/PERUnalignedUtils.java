/*
 * Static, stateless helpers for the unaligned PER encoder. They count bits and bytes for integers,
 * pick the charset and 7-bit form from an ASN.1 string tag, and check inclusive bounds.
 */
package br.com.jalvalor.icpm.per.unaligned;

import br.com.jalvalor.icpm.per.exceptions.ConstraintException;

import java.io.UnsupportedEncodingException;

public class PERUnalignedUtils {

  /**
   * Counts bits up to the highest set bit; the unsigned shift makes any negative input 64. So 1000
   * gives 10, 1 gives 1 and 0 gives 0.
   */
  public static int getMaxBitLength(long value) {
    int bitCnt = 0;
    while (value != 0L) {
      value >>>= 1;
      bitCnt += 1;
    }
    return bitCnt;
  }

  /**
   * For negative values it steps the same mask down while value has only zero bits under it,
   * stopping at one byte; other values use getIntegerLength.
   */
  public static int getPositiveIntegerLength(long value) {
    int i;
    if (value < 0) {
      i = 8;
      for (long mask = 0x7F80000000000000L; ((0xFFFFFFFFFFFFFFFFL ^ value) & mask) == mask && i > 1; mask >>= 8) {
        i--;
      }
    } else {
      i = getIntegerLength(value);
    }
    return i;
  }

  /**
   * Returns the minimal two's-complement byte count by dropping leading bytes that merely repeat
   * the sign. So 127 gives 1, 128 gives 2 (00 80), -128 gives 1, 300 gives 2 and 0 gives 1.
   */
  public static int getIntegerLength(long value) {
    int sizeOfInt;
    // Covers the top byte plus the sign bit of the next byte
    long mask = 0x7F80000000000000L;
    sizeOfInt = 8;
    if (value < 0) {
      while ((mask & value) == mask && sizeOfInt > 1) {
        mask >>= 8;
        sizeOfInt--;
      }
    } else {
      while ((mask & value) == 0 && sizeOfInt > 1) {
        mask >>= 8;
        sizeOfInt--;
      }
    }
    return sizeOfInt;
  }

  /**
   * Universal tags 19 (PrintableString), 26 (VisibleString) and 23 (UTCTime).
   */
  public static boolean is7BitEncodedString(int stringType) {
    return (stringType == 19 ||
        stringType == 26 ||
        stringType == 23);
  }

  /**
   * Tag 12 (UTF8String) uses UTF-8, and tag 30 uses big-endian UTF-16 with no byte-order mark. Any
   * other tag uses the platform default charset.
   */
  public static byte[] ASN1StringToBuffer(Object obj, int stringTag) throws UnsupportedEncodingException {
    byte[] strBuf;

    //Converts the string accordingly with the required encoding
    if (stringTag == 12) {
      strBuf = obj.toString().getBytes("utf-8");
    } else if (stringTag == 30) {
      strBuf = obj.toString().getBytes("UnicodeBigUnmarked");
    } else {
      strBuf = obj.toString().getBytes();
    }
    return strBuf;
  }

  /**
   * Reverses ASN1StringToBuffer with the same tag-to-charset mapping.
   */
  public static String bufferToASN1String(byte[] byteBuf, int stringTag) throws UnsupportedEncodingException {
    String result;
    //Converts the string accordingly with the required encoding
    if (stringTag == 12) {
      result = new String(byteBuf, "utf-8");
    } else if (stringTag == 30) {
      result = new String(byteBuf, "UnicodeBigUnmarked");
    } else {
      result = new String(byteBuf);
    }
    return result;
  }

  /**
   * Bounds are inclusive. With both set, value must lie in min..max; with max alone it must not
   * exceed max; with min alone or none, nothing is checked.
   */
  public static void checkConstraints(int value, Integer min, Integer max) throws ConstraintException {
    if (min != null && max != null) {
      if (value > max.longValue() ||
          value < min.longValue()) {
        throw new ConstraintException(value, min, max);
      }
    } else if (max != null) {
      if (value > max.longValue()) {
        throw new ConstraintException(value, max);
      }
    }
  }

  /**
   * Same rules as the int overload, for long values.
   */
  public static void checkConstraints(long value, Long min, Long max) throws ConstraintException {
    if (min != null && max != null) {
      if (value > max.longValue() ||
          value < min.longValue()) {
        throw new ConstraintException(value, min, max);
      }
    } else if (max != null) {
      if (value > max.longValue()) {
        throw new ConstraintException(value, max);
      }
    }
  }

}
