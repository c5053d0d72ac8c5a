package esec.security.asn.util;

import esec.util.Arrays;

/**
 * Converts DER-encoded OID content bytes into dotted form. Multi-byte arcs are read as base-128
 * values.
 */
public class OIDResolver {
	
	/**
	 * Converts the content bytes of a DER encoded OID into its dotted form.
	 * Arcs spanning several bytes are decoded as base-128 values.
	 */
	public static String transform(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		// The first byte packs the first two arcs as 40*X+Y, so 0x2A (42) gives "1.2".
		buffer.append((byte)(data[0] / 40));
		buffer.append(".");
		buffer.append((byte)(data[0] % 40));
		for(int i=1; i<data.length; i++) {
			buffer.append(".");
			if (data[i]>0) {
				buffer.append(data[i]);
			} else {
				byte[] aux = new byte[0];
				// Negative bytes have the high bit set and continue the arc.
				for(; data[i]<0; i++) {
					aux = Arrays.concat(aux, data[i]);
				}
				aux = Arrays.concat(aux, data[i]);
				int value = 0;
				value |= (aux[0] & 0x7E) >> 1;
				value <<= 1;
				value |= (aux[0] & 0x01);
				// For example, 0x86 0x48 gives (6 << 7) | 0x48 = 840.
				for(int j=1; j<aux.length; j++) {
					value <<= 7;
					value |= aux[j] & 0x7F;
				}
				buffer.append(value);
			}
		}
		return buffer.toString();
	}

}
