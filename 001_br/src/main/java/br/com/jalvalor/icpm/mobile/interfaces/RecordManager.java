package br.com.jalvalor.icpm.mobile.interfaces;

import br.com.jalvalor.icpm.mobile.cdi.IBean;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;
import br.com.jalvalor.icpm.mobile.persistence.SelectStatement;

import java.util.Vector;

/**
 * Read methods throw RecordReadException and write methods RecordWriteException. query itself
 * declares neither; errors appear when the statement runs.
 */
public interface RecordManager extends IBean {

    /**
     * Save a record in the local db.
     * 
     * @param newRecord
     *            the record to be saved
     * 
     * @throws RecordWriteException
     *             if a problem occurs while accessing the local storage
     */
    Recordable save(Recordable newRecord) throws RecordWriteException;

    /**
     * Remove a record from the local db.
     * 
     * @param oldRecord
     *            The record to be removed
     * 
     * @throws RecordWriteException
     *             if a problem occurs while accessing the local storage
     */
    void remove(Recordable oldRecord) throws RecordWriteException;

    /**
     * Count the number of records in the local db
     * 
     * @param clazz
     *            Class type
     * 
     * @return count number
     * 
     * @throws RecordReadException
     *             if a problem occurs while accessing the local storage
     */
    int count(Class clazz) throws RecordReadException;

    /**
     * Find a record by its ID.
     * 
     * @param clazz
     *            Class type
     * 
     * @returns the record found or null if not found
     * 
     * @throws RecordReadException
     *             if a problem occurs while accessing the local storage
     */
    <T extends Recordable> T find(Class clazz, long id) throws RecordReadException;

    /**
     * Get all records of given class.
     * 
     * @param clazz
     *            Class type
     * 
     * @returns Vector<Recordable> List of recordables or empty
     * 
     * @throws RecordReadException
     *             if a problem occurs while accessing the local storage
     */
    Vector getAll(Class clazz) throws RecordReadException;

    /**
     * Get first record of the given class.
     * 
     * @param clazz
     *            Class type
     * 
     * @returns Recordable List of recordables or null
     * 
     * @throws RecordReadException
     *             if a problem occurs while accessing the local storage
     */
    <T extends Recordable> T first(Class clazz) throws RecordReadException;

    /**
     * Query the persisted records.
     * 
     * @param clazz
     *            Class type
     * 
     * @returns The query to execute.
     */
    SelectStatement query(Class clazz);

    /**
     * Removes all records of the given class.
     * 
     * @param clazz
     *            Class type
     * 
     * @throws RecordWriteException
     *             if a problem occurs while accessing the local storage
     * 
     */
    public void removeAll(Class clazz) throws RecordWriteException;
}
