/*
 * Fixed set of the four column types a record field can be written with, each pairing an ordinal
 * with its type name. The constructor is private, so these four constants are the only instances,
 * and of turns a stored ordinal back into the shared constant.
 */
package br.com.jalvalor.icpm.mobile.persistence;

import br.com.jalvalor.icpm.common.EsecEnum;

/**
 * This class defines the possible data types for a database column.
 * 
 */
public final class DbType extends EsecEnum {

    // Enum data
    public static final int size = 4;

    public static final int INTEGER_ORDINAL = 0;
    public static final int REAL_ORDINAL = 1;
    public static final int TEXT_ORDINAL = 2;
    public static final int BLOB_ORDINAL = 3;

    public static final DbType INTEGER = new DbType(INTEGER_ORDINAL, "INTEGER");
    public static final DbType REAL = new DbType(REAL_ORDINAL, "REAL");
    public static final DbType TEXT = new DbType(TEXT_ORDINAL, "TEXT");
    public static final DbType BLOB = new DbType(BLOB_ORDINAL, "BLOB");

    // Constructors
    private DbType(int ordinal, String name) {

        super(ordinal, name);
    }

    // Utility
    public static DbType of(int index) {
        DbType result;
        switch (index) {
        case INTEGER_ORDINAL:
            result = INTEGER;
            break;
        case REAL_ORDINAL:
            result = REAL;
            break;
        case TEXT_ORDINAL:
            result = TEXT;
            break;
        case BLOB_ORDINAL:
            result = BLOB;
            break;
        default:
            // Any ordinal outside 0 to 3, such as 4 or -1, is rejected here instead of returning
            // null.
            throw new IllegalArgumentException("Unknown ordinal: " + index);
        }
        return result;
    }

    public String toString() {

        return "DbType [ordinal = " + ordinal + ", name = " + name + "]";
    }

}
