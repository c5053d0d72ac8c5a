package br.com.jalvalor.icpm.mobile.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Internal use only.
 * <p>
 * Defines an interface that allows Recordable classes to write and read their
 * fields to a map keyed by column index and name.
 * 
 */
public class RecordStream {

    /**
     * A field is stored under its index and under its name, both keys pointing to the same
     * DbField, so size() counts keys, not fields.
     */
    private Hashtable fields = new Hashtable();

    /**
     * Writes a field to this stream.
     * 
     * @param column
     *            The column identity with the field number and/or name.
     * @param type
     *            The given value's type.
     * @param value
     *            The given value.
     */
    public void write(ColumnIdentity column, DbType type, Object value) {

        DbField field = new DbField(column, type, value);

        // A column with neither index nor name is silently dropped.
        if (column.getIndex() != null) {
            fields.put(column.getIndex(), field);
        }

        if (column.getName() != null) {
            fields.put(column.getName(), field);
        }
    }

    /**
     * Reads a field from this stream.
     * 
     * @param column
     *            The column identity with the field number or name.
     *            <p>
     *            If none is informed or the given identity is not valid for
     *            this object, {@link IllegalStateException} will be thrown
     * @return The field containing the type and value of the database column.
     */
    public DbField read(ColumnIdentity column) {

        DbField field = null;
        if (column.getIndex() != null) {
            // Only the key that matched is removed. When a column has both keys, its name entry
            // stays behind after a read, so hasNext can still be true after readRecord.
            field = (DbField) fields.remove(column.getIndex());
        }
        if ((field == null) && (column.getName() != null)) {
            field = (DbField) fields.remove(column.getName());
        }

        if (field != null) {
            return field;
        } else {
            throw new IllegalStateException("The " + column
                    + " can not be found on this database. "
                    + "Probably the database version is diferent from the app database version. "
                    + "Check it!!!");
        }
    }

    /**
     * Checks if a field exists in this stream and is NOT null.
     * <p>
     * Like {@link #read}, it considers the column index or name of the
     * ColumnIdentity, but it does not remove the field nor throw when it is
     * missing.
     * 
     * @param column
     *            The column identity with the field number or name.
     * @return True if the there is a field with the same column name or index
     *         and its value is not null.
     */
    public boolean hasNonNull(ColumnIdentity column) {

        DbField field = null;
        if (column.getIndex() != null) {
            field = (DbField) fields.get(column.getIndex());
        }
        if ((field == null) && (column.getName() != null)) {
            field = (DbField) fields.get(column.getName());
        }
        return (field != null) && (field.getValue() != null);
    }

    /**
     * Checks if there are any remaining fields to be read next.
     * 
     * @return True if any field remains unread.
     */
    public boolean hasNext() {

        // This counts keys, so one field written under both index and name counts twice.
        return (fields.size() > 0);
    }

    /**
     * Reads and removes the next remaining field (in no specific order).
     * 
     * @return The next readable field.
     */
    public DbField readNext() {

        Enumeration enu = fields.elements();
        // On an empty stream nextElement throws NoSuchElementException, so check hasNext first.
        DbField field = (DbField) enu.nextElement();

        if ((field != null) && (field.getColumn() != null)) {
            // Both keys are removed so the same field is not returned again under its other key.
            if (field.getColumn().getIndex() != null) {
                fields.remove(field.getColumn().getIndex());
            }
            if (field.getColumn().getName() != null) {
                fields.remove(field.getColumn().getName());
            }
        }
        return field;
    }

    public String toString() {

        return "RecordStream [fields=" + fields + "]";
    }
}
