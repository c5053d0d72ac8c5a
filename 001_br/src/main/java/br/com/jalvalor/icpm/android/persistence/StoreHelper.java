/*
 * Opens, creates and upgrades the SQLite database of one store, and converts between its rows and
 * record objects. The database file and its single table share the store name, and the columns
 * come from the RecordDescriptor in descriptor order, after a leading rowId primary key. getRecord
 * and getContent both pass values through a RecordStream keyed by ColumnIdentity, with getObject
 * and putObject choosing the Cursor or ContentValues call from the type ordinal.
 */
package br.com.jalvalor.icpm.android.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.DbField;
import br.com.jalvalor.icpm.mobile.persistence.DbType;
import br.com.jalvalor.icpm.mobile.persistence.RecordDescriptor;
import br.com.jalvalor.icpm.mobile.persistence.RecordStream;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;

/**
 * Opens and creates the database.
 */
class StoreHelper extends SQLiteOpenHelper {
    /** The database name (the same as the table name). */
    private String name;

    /** The record descriptor. */
    private RecordDescriptor descriptor;

    /**
     * Creates a StoreHelper.
     * 
     * @param context The context.
     * @param storeName The store name (table name).
     * @param storeVersion The database version.
     * @param descriptor The record descriptor.
     */
    public StoreHelper(Context context, String storeName, int storeVersion,
            RecordDescriptor descriptor) {
        super(context, storeName, null, storeVersion);
        this.name = storeName;
        this.descriptor = descriptor;
    }

    // Creates a database
    public void onCreate(SQLiteDatabase db) {
        // Example: a descriptor with columns key and value of types t1 and t2 gives CREATE TABLE
        // name(rowId INTEGER PRIMARY KEY, key t1, value t2), with the type text taken from
        // DbType.name.
        StringBuffer buf = new StringBuffer("CREATE TABLE " + name
                + "(rowId INTEGER PRIMARY KEY");

        for (int i = 0; i < descriptor.size(); i++) {
            buf.append(", " + descriptor.getName(i) + " "
                    + descriptor.getType(i).name);
        }

        buf.append(')');

        db.execSQL(buf.toString());
        System.out.println("Created database " + name);
    }

    // Updates a database
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // Cases fall through: old version 7 or 8 runs upgrade9 then upgrade10, 9 runs only
        // upgrade10, and any other old version changes nothing.
        switch (oldVersion) {
            case 7:
            case 8:
                DatabaseUpgrader.upgrade9(db, name);

            case 9:
                DatabaseUpgrader.upgrade10(db, name);
        }
    }

    /**
     * Selects the current record.
     * 
     * @param cursor The cursor.
     * @return The record.
     */
    public Recordable getRecord(Cursor cursor) {
        // Column 0 is rowId because onCreate declares it first and StoreAndroid selects with *.
        long rowId = cursor.getLong(0);
        RecordStream stream = new RecordStream();

        for (int i = 0; i < descriptor.size(); i++) {
            DbType columnType = descriptor.getType(i);
            String columnName = descriptor.getName(i);

            stream.write(new ColumnIdentity(columnName), columnType,
                    getObject(cursor, columnType, columnName));
        }

        try {
            // The record class needs an accessible no-argument constructor; any failure here
            // becomes an unchecked IllegalStateException, which the SQLiteException handlers in
            // StoreAndroid do not catch.
            Recordable record = (Recordable) descriptor.getRecordClass()
                    .newInstance();
            record.setRowId(rowId);
            record.readRecord(stream);

            return record;
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Cannot create record from database", e);
        }
    }

    /**
     * Creates a content values.
     * 
     * @param record The content record.
     * @return The content values.
     */
    public ContentValues getContent(Recordable record) {
        ContentValues values = new ContentValues();
        RecordStream stream = new RecordStream();

        record.writeRecord(stream, true);

        for (int i = 0; i < descriptor.size(); i++) {
            String name = descriptor.getName(i);

            // Each descriptor column is read back from the stream by name, so the ContentValues
            // hold exactly the descriptor columns.
            putObject(values, name, stream.read(new ColumnIdentity(name)));
        }

        return values;
    }

    private static Object getObject(Cursor cursor, DbType columnType,
            String columnName) {
        Object value;
        // Columns are found by name, not position, so the value does not depend on the column
        // order in the table.
        int index = cursor.getColumnIndex(columnName);

        if (cursor.isNull(index)) {
            value = null;
        } else {
            // Ordinals 0 to 3 read a Long, Double, String or byte array; SQL NULL stays null
            // whatever the type.
            switch (columnType.ordinal) {
                case 0:
                    value = cursor.getLong(index);
                break;

                case 1:
                    value = cursor.getDouble(index);
                break;

                case 2:
                    value = cursor.getString(index);
                break;

                case 3:
                    value = cursor.getBlob(index);
                break;

                default:
                    throw new IllegalStateException("Unknown type: "
                            + columnType.name);
            }
        }

        return value;
    }

    private static void putObject(ContentValues values, String columnName,
            DbField field) {
        // Mirrors getObject: ordinals 0 to 3 store the field as integer, real, text or blob, and
        // any other type throws IllegalStateException.
        switch (field.getType().ordinal) {
            case 0:
                values.put(columnName, field.getInteger());
            break;

            case 1:
                values.put(columnName, field.getReal());
            break;

            case 2:
                values.put(columnName, field.getText());
            break;

            case 3:
                values.put(columnName, field.getBlob());
            break;

            default:
                throw new IllegalStateException("Unknown type: "
                        + field.getType().name);
        }
    }
}
