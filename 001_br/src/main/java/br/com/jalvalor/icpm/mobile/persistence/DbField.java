package br.com.jalvalor.icpm.mobile.persistence;

/**
 * Internal use only.
 * <p>
 * A column value with its identity and type, as written to a {@link RecordStream}. The typed
 * getters cast the value: INTEGER holds a Long, REAL a Double, TEXT a String and BLOB a byte[].
 * 
 */
public class DbField {

    private final ColumnIdentity column;
    private final DbType type;
    private final Object value;

    public DbField(ColumnIdentity column, DbType type, Object value) {

        this.column = column;
        this.type = type;
        this.value = value;
    }

    public ColumnIdentity getColumn() {

        return column;
    }

    public DbType getType() {

        return type;
    }

    public Object getValue() {

        return value;
    }

    public Long getInteger() {

        return (Long) value;
    }

    public Double getReal() {

        return (Double) value;
    }

    public String getText() {

        return (String) value;
    }

    public byte[] getBlob() {

        return (byte[]) value;
    }

    public String toString() {

        return "DbField [column = " + column + ", type = " + type + ", value = " + value + "]";
    }

}
