package br.com.jalvalor.icpm.mobile.persistence;

import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.RecordNotPersistedException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordReadException;
import br.com.jalvalor.icpm.mobile.exceptions.RecordWriteException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.platform.StoreFactory;

import java.util.Vector;

/**
 * storeFactory stays null until inject() runs, and every method below uses it.
 */
public class RecordManagerImpl implements RecordManager {

    private StoreFactory storeFactory;

    /**
     * Returns the first object that matches the given class, or null if there
     * is none.
     * <p>
     * This is a convenience method to be used when it is guaranteed that there
     * is only one object stored for the given class throughout the application.
     * The return value here may be cast to the expected type (for instance
     * <code>Account account = (Account) recordManager.first(Account.class);</code>).
     * 
     * @param type
     *            The expected class that this object must be instance of.
     * @return The first {@code Object} persisted for the expected class.
     * @throws RecordReadException
     *             If an error occurs during the search.
     */
    public <T extends Recordable> T first(Class type) throws RecordReadException {

        // The whole result is listed before element 0 is taken. Which record counts as first
        // depends only on the store's list order.
        return query(type).first();
    }

    /**
     * Returns the object with the given id for the given class.
     * 
     * @param type
     *            The expected class that this object must be instance of.
     * @param id
     *            The rowId of the object.
     * @return The {@code Object} persisted for the expected class and row id.
     * @throws RecordReadException
     *             If an error has occurred during the search.
     */
    @SuppressWarnings("unchecked")
    public <T extends Recordable> T find(Class type, long id) throws RecordReadException {

        Store store = storeFactory.getStore(type);
        return (T) store.selectById(id);
    }

    /**
     * Returns a collection containing all persisted objects assigned to the
     * given class. This is an expensive method and has to be used carefully by
     * developers. It does not guarantee the returned collection order.
     * 
     * @param type
     *            The class of all objects to be returned within the collection.
     * @return The collection of persisted objects.
     * @throws RecordReadException
     *             If any error occurs while reading the objects.
     */
    public Vector getAll(Class type) throws RecordReadException {

        Store store = storeFactory.getStore(type);
        return store.selectAll();
    }

    /**
     * Returns the number of persisted objects with the given class. This can
     * also be done with {@link RecordManager#getAll} but is a more
     * lightweight operation.
     * 
     * @param type
     *            The expected class that this object must be instance of.
     * @return The total number of records for that class, which may be zero.
     * @throws RecordReadException
     *             If any error occurs while counting the objects.
     */
    public int count(Class type) throws RecordReadException {

        Store store = storeFactory.getStore(type);
        // This asks the store for a count. SelectStatement.count instead loads every matching
        // record.
        return store.selectCount();
    }

    /**
     * Persists the given object to the underlying database. An object whose
     * rowId is zero is inserted; otherwise it is updated.
     * 
     * @return The object returned by the store's insert or update.
     * 
     * @throws RecordNotPersistedException
     *             If the rowId of the given object does not identify any
     *             persisted object of the same class.
     * @throws RecordWriteException
     *             If the object could not be written.
     */
    public Recordable save(Recordable instance) throws RecordNotPersistedException,
            RecordWriteException {

        Store store = storeFactory.getStore(instance.getClass());
        // Zero is the only rowId that triggers an insert. A negative or hand-set rowId goes to
        // update, which throws RecordNotPersistedException when no stored row has that id.
        return (instance.getRowId() == 0) ? store.insert(instance) : store.update(instance);
    }

    /**
     * Irreversibly removes the given object.
     * 
     * @throws RecordNotPersistedException
     *             When the given object is not persisted.
     * @throws RecordWriteException
     *             If the object could not be deleted.
     */
    public void remove(Recordable instance) throws RecordNotPersistedException, RecordWriteException {

        Store store = storeFactory.getStore(instance.getClass());
        // The instance's rowId is not cleared here, so saving it again after removal takes the
        // update path.
        store.delete(instance.getRowId());
    }

    /**
     * Deletes all persisted objects belonging to the given class. Useful when
     * it is needed to reset the instances but not the database schema. This
     * operation can be as expensive as {@link RecordManager#getAll(Class)} and
     * should be used carefully by developers.
     * 
     * @param type
     *            The expected class that this object must be instance of.
     * @throws RecordWriteException
     *             If the operation of deletion does not complete as expected.
     */
    public void removeAll(Class type) throws RecordWriteException {

        Store store = storeFactory.getStore(type);
        store.deleteAll();
    }

    /**
     * Starts a new query for the given class. See the {@link SelectStatement}
     * class for more information.
     * 
     * @param type
     *            The expected class that this object must be instance of.
     * @return A query object.
     */
    public SelectStatement query(Class type) {

        Store store = storeFactory.getStore(type);
        return store.beginSelect();
    }

    /*
     * Injection methods
     */
    public void inject() {

        // This must run before any other method is called.
        this.storeFactory = CDI.inject(StoreFactory.class);
    }
}
