/*
 * Fixed set of hash-type constants built on EsecEnum, each pairing an ordinal with a name. of(int)
 * maps an ordinal back to the shared instance and rejects any other value. The int ORDINAL
 * constants repeat the same numbers so that switch statements can use them as case labels.
 */
package br.com.jalvalor.icpm.common;

public final class DataTypes extends EsecEnum {
    /**
     * Counts the six constants, whose ordinals run from 0 to 5.
     */
    public static final int size = 6;

    public static final DataTypes SHA256 = new DataTypes(0, "SHA256");
    public static final DataTypes MD5 = new DataTypes(1, "MD5");
    public static final DataTypes WHIRLPOOL = new DataTypes(2, "WHIRLPOOL");
    public static final DataTypes SHA1 = new DataTypes(4, "SHA1");
    public static final DataTypes SHA512 = new DataTypes(5, "SHA512");
    public static final DataTypes RAW = new DataTypes(3, "RAW");

    public static final int SHA256_ORDINAL = 0;
    public static final int MD5_ORDINAL = 1;
    public static final int WHIRLPOOL_ORDINAL = 2;
    public static final int RAW_ORDINAL = 3;
    public static final int SHA1_ORDINAL = 4;
    public static final int SHA512_ORDINAL = 5;

    /**
     * A caller can create an instance outside the six constants. Such an instance compares unequal
     * to the constant with the same ordinal, because neither this class nor EsecEnum overrides
     * equals.
     */
    public DataTypes(int ord, String name) {
        super(ord, name);
    }

    /**
     * of(3) returns RAW, and of(6) or of(-1) throws IllegalArgumentException. Returning the shared
     * constants lets identity-based equality match decoded types.
     */
    public static DataTypes of(int ord) {
        DataTypes dt;
        switch (ord) {
            case SHA256_ORDINAL:
                dt = SHA256;
                break;
            case MD5_ORDINAL:
                dt = MD5;
                break;
            case WHIRLPOOL_ORDINAL:
                dt = WHIRLPOOL;
                break;
            case RAW_ORDINAL:
                dt = RAW;
                break;
            case SHA1_ORDINAL:
                dt = SHA1;
                break;
            case SHA512_ORDINAL:
                dt = SHA512;
                break;
            default:
                throw new IllegalArgumentException("Unknown ordinal: " + ord);
        }
        return dt;
    }

	@Override
	public String toString() {
		// The label reads "HashType" rather than the class name.
		return "HashType [ordinal = " + ordinal + ", name = " + name + "]";
	}
}
