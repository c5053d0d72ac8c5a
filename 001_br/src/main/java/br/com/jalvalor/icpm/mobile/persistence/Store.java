/*
 * Per-class persistence contract that RecordManagerImpl delegates to, calling insert when a
 * record's rowId is zero and update otherwise. Queries run in two steps: beginSelect creates a
 * SelectStatement bound to this store, and that statement later calls endSelect with its Vector of
 * Condition objects.
 */
package br.com.jalvalor.icpm.mobile.persistence;

import br.com.jalvalor.icpm.mobile.exceptions.RecordNotPersistedException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;

import java.util.Vector;

/**
 * Internal use only.
 * <p>
 * Represents a generic sink of {@link Recordable} objects
 * 
 */
public interface Store {

    public String getName();

    public Recordable insert(Recordable obj) throws RecordWriteException;

    public Recordable update(Recordable obj) throws RecordNotPersistedException,
            RecordWriteException;

    public void delete(long rowId) throws RecordNotPersistedException, RecordWriteException;

    public void deleteAll() throws RecordWriteException;

    public Recordable selectById(long rowId) throws RecordReadException;

    public Vector selectAll() throws RecordReadException;

    public SelectStatement beginSelect();

    Vector endSelect(Vector conditions) throws RecordReadException;

    public int selectCount() throws RecordReadException;

}
