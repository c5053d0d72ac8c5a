/*
 * Value type pairing a digest's bytes with the DataTypes that produced it; equality and the hash
 * code depend on both the byte contents and the type. The array is stored and returned by
 * reference, so changing it after construction changes this object's equality and hash code.
 */
package br.com.jalvalor.icpm.crypto;

import br.com.jalvalor.icpm.common.DataTypes;

import esec.util.Arrays;
import esec.util.encoders.Base64;

public final class Hash {

    private final byte[] bytes;
    private final DataTypes type;

    public Hash(byte[] bytes, DataTypes type) {
        this.bytes = bytes;
        this.type = type;
    }

    /**
     * Throws IllegalArgumentException for an ordinal outside 0 to 5, as DataTypes.of does.
     */
    public Hash(byte[] bytes, int ordinal) {
        this(bytes, DataTypes.of(ordinal));
    }

    public byte[] getBytes() {
        return bytes;
    }

    public DataTypes getType() {
        return type;
    }

    @Override
    public String toString() {
        // The bytes are shown Base64-encoded so that binary digests stay readable.
        return "Hash [bytes=" + Base64.encodeToString(bytes) + ", type=" + type
                + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The contents of the array are hashed, not its identity, to stay consistent with equals.
        result = prime * result + Arrays.hashCode(bytes);
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Hash other = (Hash) obj;
        if (!Arrays.equals(bytes, other.bytes))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        }
        else
            if (!type.equals(other.type))
                return false;
        return true;
    }
}
