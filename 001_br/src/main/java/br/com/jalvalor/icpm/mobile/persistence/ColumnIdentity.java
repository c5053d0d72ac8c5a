package br.com.jalvalor.icpm.mobile.persistence;

/**
 * Identifies a database column by its name, its index, or both.
 * 
 */
public class ColumnIdentity {

    private final String name;
    private final Integer index;

    public ColumnIdentity(String name, int index) {

        this.name = name;
        this.index = new Integer(index);
    }

    public ColumnIdentity(String name) {

        this.name = name;
        this.index = null;
    }

    public String getName() {

        return name;
    }

    /**
     * The column index, or null when the column is known by name only.
     */
    public Integer getIndex() {

        return index;
    }

    public String toString() {

        return "ColumnIdentity [name = " + name + ", index = " + index + "]";
    }

}
