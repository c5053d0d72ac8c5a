package br.com.jalvalor.icpm.mobile.persistence;

/**
 * Represents a restriction used by the {@link SelectStatement} class. The public
 * fields ({@link #column}, {@link #op} and {@link #value}) may be examined to
 * create a valid query expression on any library
 * 
 */
public class Condition {

    public ColumnIdentity column;
    public int op;
    public Object value;

    /**
     * Codes for op. The constructor does not check op, so code that reads a Condition must handle
     * values outside 0..5.
     */
    public static final int EQ = 0;
    public static final int NEQ = 1;
    public static final int LT = 2;
    public static final int LTE = 3;
    public static final int GT = 4;
    public static final int GTE = 5;

    public Condition(ColumnIdentity column, int op, Object value) {

        this.column = column;
        this.op = op;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Condition [column=" + column + ", op=" + op + ", value=" + value + "]";
    }

}
