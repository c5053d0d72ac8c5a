/*
 * Maps the Store operations onto one SQLite table whose name and columns come from a
 * RecordDescriptor built for the record class. Every operation creates a fresh StoreHelper through
 * getHelper, opens the database, runs its SQL and closes the helper in a finally block, so no
 * connection is kept between calls. Rows become records through StoreHelper.getRecord, and records
 * become column values through StoreHelper.getContent. SQLite failures are rethrown as
 * RecordReadException for reads and RecordWriteException for writes, while beginSelect hands out a
 * SelectStatement whose conditions come back to endSelect.
 */
package br.com.jalvalor.icpm.android.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import br.com.jalvalor.icpm.common.EsecEnum;
import br.com.jalvalor.icpm.mobile.exceptions.RecordNotPersistedException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.persistence.Condition;
import br.com.jalvalor.icpm.mobile.persistence.RecordDescriptor;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;
import br.com.jalvalor.icpm.mobile.persistence.SelectStatement;
import br.com.jalvalor.icpm.mobile.persistence.Store;

import java.util.Date;
import java.util.Vector;

/**
 * Store implementation for Android.
 */
public class StoreAndroid<T extends Recordable> implements Store {
    /** The application context. */
    private Context applicationContext;

    /** The store name (the same as the table name). */
    private String storeName;

    /** The record descriptor. */
    private RecordDescriptor descriptor;

    /**
     * Creates a Store.
     * 
     * @param applicationContext The application context.
     * @param recordClass The record class.
     */
    public StoreAndroid(Context applicationContext, Class recordClass) {
        this.applicationContext = applicationContext;
        // The descriptor fixes the column list and the store name, and the same name is used for
        // both the database file and its table.
        this.descriptor = new RecordDescriptor(recordClass);
        this.storeName = descriptor.getStoreName();
    }

    // Gets the name
    public String getName() {
        return storeName;
    }

    // Retrieves the number of records
    public int selectCount() throws RecordReadException {
        StoreHelper storeHelper = getHelper();
        int count;

        try {
            SQLiteDatabase db = storeHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "SELECT COUNT(rowId) FROM " + storeName, null);
            // COUNT always yields one row, so the first row holds the count, which is 0 for an
            // empty table.
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (SQLiteException e) {
            throw new RecordReadException("Cannot execute the SELECT", e);
        } finally {
            storeHelper.close();
        }

        return count;
    }

    // Retrieves the record with an id
    public Recordable selectById(long rowId) throws RecordReadException {
        StoreHelper storeHelper = getHelper();
        Recordable result;

        try {
            SQLiteDatabase db = storeHelper.getReadableDatabase();
            // rowId is the INTEGER PRIMARY KEY that StoreHelper.onCreate puts first in every
            // table.
            Cursor cursor = db.rawQuery("SELECT * FROM " + storeName
                    + " WHERE rowId = " + rowId, null);

            if (cursor.moveToFirst()) {
                result = storeHelper.getRecord(cursor);
            } else {
                // A missing id is reported as null, not as an exception.
                result = null;
            }

            cursor.close();
        } catch (SQLiteException e) {
            throw new RecordReadException("Cannot execute the SELECT", e);
        } finally {
            storeHelper.close();
        }

        return result;
    }

    // Retrieves all records
    public Vector selectAll() throws RecordReadException {
        Vector all = new Vector();
        StoreHelper storeHelper = getHelper();

        try {
            SQLiteDatabase db = storeHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + storeName, null);

            // moveToNext starts before the first row, so this visits each row once and leaves the
            // vector empty for an empty table.
            while (cursor.moveToNext()) {
                all.add(storeHelper.getRecord(cursor));
            }

            cursor.close();
        } catch (SQLiteException e) {
            throw new RecordReadException("Cannot execute the SELECT", e);
        } finally {
            storeHelper.close();
        }

        return all;
    }

    // Starts an advanced SELECT
    public SelectStatement beginSelect() {
        return new SelectStatement(this);
    }

    // Executes an advanced SELECT
    public Vector endSelect(Vector conditions) throws RecordReadException {
        Vector all = new Vector();

        // Holds one bound argument per condition, in the same order as the ? placeholders appended
        // below.
        String where[] = new String[conditions.size()];
        StoreHelper storeHelper = getHelper();
        StringBuffer buf = new StringBuffer("SELECT * FROM ");

        buf.append(storeName);

        // With no conditions the WHERE is left out and every row is returned.
        if (where.length > 0) {
            buf.append(" WHERE ");
        }

        for (int i = 0; i < where.length; i++) {
            Condition condition = (Condition) conditions.elementAt(i);

            where[i] = objToString(condition.value);

            if (i > 0) {
                buf.append(" AND ");
            }

            // Example: conditions name with op 0 and value x, and age with op 4 and value 30,
            // build SELECT * FROM S WHERE name = ? AND age > ? with the arguments x and 30.
            buf.append(condition.column.getName() + opToString(condition.op)
                    + "?");
        }

        String query = buf.toString();

        try {
            SQLiteDatabase db = storeHelper.getReadableDatabase();
            // Every argument is bound as the text produced by objToString.
            Cursor cursor = db.rawQuery(query, where);

            while (cursor.moveToNext()) {
                all.add(storeHelper.getRecord(cursor));
            }

            cursor.close();
        } catch (SQLiteException e) {
            throw new RecordReadException("Cannot execute the SELECT", e);
        } finally {
            storeHelper.close();
        }

        return all;
    }

    // Inserts a record
    public Recordable insert(Recordable record) throws RecordWriteException {
        StoreHelper storeHelper = getHelper();

        try {
            SQLiteDatabase db = storeHelper.getWritableDatabase();
            ContentValues content = storeHelper.getContent(record);
            // Android returns -1 instead of throwing when the insert fails, so that value is
            // reported as a failure.
            long rowId = db.insert(storeName, null, content);

            // This SQLiteException is caught by the block below and reaches the caller as
            // RecordWriteException.
            if (rowId == -1) {
                throw new SQLiteException("Insert returned -1");
            }

            // The new row id is written back into the same record object that is returned.
            record.setRowId(rowId);
        } catch (SQLiteException e) {
            throw new RecordWriteException("Cannot execute the INSERT", e);
        } finally {
            storeHelper.close();
        }

        return record;
    }

    // Updates a record
    public Recordable update(Recordable record)
            throws RecordNotPersistedException, RecordWriteException {
        StoreHelper storeHelper = getHelper();

        try {
            SQLiteDatabase db = storeHelper.getWritableDatabase();
            // The row is matched by the record's own rowId, and every descriptor column is
            // overwritten from getContent.
            int affecteds = db.update(storeName, storeHelper.getContent(record),
                    "rowId = " + record.getRowId(), null);

            // Zero affected rows means no row has that id, reported as
            // RecordNotPersistedException; it is not a SQLiteException, so it passes the catch
            // unchanged.
            if (affecteds == 0) {
                throw new RecordNotPersistedException(record.getRowId(),
                        storeName);
            }
        } catch (SQLiteException e) {
            throw new RecordWriteException("Cannot execute the UPDATE", e);
        } finally {
            storeHelper.close();
        }

        return record;
    }

    // Deletes a record
    public void delete(long rowId) throws RecordNotPersistedException,
            RecordWriteException {
        StoreHelper storeHelper = getHelper();

        try {
            SQLiteDatabase db = storeHelper.getWritableDatabase();
            int affecteds = db.delete(storeName, "rowId = " + rowId, null);

            // As in update, zero deleted rows means the id was not stored.
            if (affecteds == 0) {
                throw new RecordNotPersistedException(rowId, storeName);
            }
        } catch (SQLiteException e) {
            throw new RecordWriteException("Cannot execute the DELETE", e);
        } finally {
            storeHelper.close();
        }
    }

    // Deletes all
    public void deleteAll() throws RecordWriteException {
        StoreHelper storeHelper = getHelper();

        try {
            SQLiteDatabase db = storeHelper.getWritableDatabase();

            // A null where clause deletes every row but keeps the table.
            db.delete(storeName, null, null);
        } catch (SQLiteException e) {
            throw new RecordWriteException("Cannot execute the DELETE", e);
        } finally {
            storeHelper.close();
        }
    }

    /**
     * Creates a database helper.
     * 
     * @return The lib database helper.
     */
    StoreHelper getHelper() {
        // Version 14 is handed to SQLiteOpenHelper, which calls StoreHelper.onCreate for a missing
        // database and StoreHelper.onUpgrade for a lower stored version when the database is first
        // opened.
        return new StoreHelper(applicationContext, storeName,
                14, descriptor);
    }

    // Converts an operation to string
    protected String opToString(int op) {
        String symbol;

        // Codes 0 to 5 map to =, <>, <, <=, > and >=, each padded with spaces; any other code
        // yields null.
        switch (op) {
            case 0:
                symbol = " = ";
                break;

            case 1:
                symbol = " <> ";
                break;

            case 2:
                symbol = " < ";
                break;

            case 3:
                symbol = " <= ";
                break;

            case 4:
                symbol = " > ";
                break;

            case 5:
                symbol = " >= ";
                break;

            default:
                symbol = null;
        }

        return symbol;
    }

    // Converts an object to a string
    private String objToString(Object obj) {
        // EsecEnum values are bound as their ordinal and Date values as getTime milliseconds;
        // anything else uses toString, so the value must not be null.
        return (obj instanceof EsecEnum) ? String
                .valueOf(((EsecEnum) obj).ordinal) : (obj instanceof Date) ? String
                .valueOf(((Date) obj).getTime()) : obj.toString();
    }
}
