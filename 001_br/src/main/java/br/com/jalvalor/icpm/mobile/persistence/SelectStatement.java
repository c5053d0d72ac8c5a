/*
 * Collects query restrictions for one store and runs them on demand. where binds a column into a
 * WhereClause, whose comparison methods call add and return this same statement, so restrictions
 * chain. list passes the whole accumulated Vector to the store's endSelect. uniqueResult,
 * singleResult, first and count are all built on list, so each call runs the query again.
 */
package br.com.jalvalor.icpm.mobile.persistence;

import br.com.jalvalor.icpm.mobile.exceptions.RecordNonUniqueException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordNotPersistedException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;

import java.util.Vector;

/**
 * DML Data SELECT Statement for the Persistence Layer.
 * 
 */
public class SelectStatement {

    private final Vector conditions;
    private final Store store;

    public SelectStatement(Store store) {

        this.conditions = new Vector();
        this.store = store;
    }

    public WhereClause where(ColumnIdentity columnName) {

        return new WhereClause(this, columnName);
    }

    public Vector list() throws RecordReadException {

        return store.endSelect(conditions);
    }

    @SuppressWarnings("unchecked")
    public <T extends Recordable> T uniqueResult() throws RecordReadException, RecordNonUniqueException {

        Vector result = list();
        Recordable obj;
        if (result.size() == 0) {
            obj = null;
        } else if (result.size() == 1) {
            obj = (Recordable) result.elementAt(0);
        } else {
            // Two or more rows are an error here; with three matches the exception carries the
            // count 3.
            throw new RecordNonUniqueException(result.size());
        }
        return (T) obj;
    }

    public <T extends Recordable> T singleResult() throws RecordReadException, RecordNonUniqueException,
            RecordNotPersistedException {

        T obj = uniqueResult();
        if (obj == null) {
            // Unlike uniqueResult, this treats an empty result as an error and reports the store's
            // name.
            throw new RecordNotPersistedException(store.getName());
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    public <T extends Recordable> T first() throws RecordReadException {

        Vector result = list();
        return (result.size() > 0) ? (T) result.elementAt(0) : null;
    }

    public int count() throws RecordReadException {

        // Counts by fetching every matching row and taking the size of the Vector.
        return list().size();
    }

    /* package-private */SelectStatement add(Condition condition) {

        conditions.addElement(condition);
        return this;
    }

}
