package br.com.jalvalor.icpm.mobile.persistence;

import esec.lang.EsecRuntimeException;

import java.util.Vector;

/**
 * Internal use only.
 * <p>
 * Describes the structure of a {@code Recordable} object, indexing its fields
 * with their names and types. It also provides the store name, that is, the
 * database table name that will correspond to that {@code Recordable}.
 * 
 */
public class RecordDescriptor {

    private Class recordClass;
    private String storeName;

    private Vector names;
    private Vector types;

    /**
     * recordClass needs an accessible no-argument constructor. Any failure, including a class that
     * is not Recordable, is wrapped in EsecRuntimeException.
     */
    public RecordDescriptor(Class recordClass) {

        Recordable obj;
        try {
            obj = (Recordable) recordClass.newInstance();
        } catch (Exception e) {
            throw new EsecRuntimeException("Cannot create descriptor for class "
                    + recordClass.getName(), e);
        }
        this.recordClass = obj.getClass();
        this.storeName = obj.getStoreName();

        this.names = new Vector();
        this.types = new Vector();

        RecordStream stream = new RecordStream();
        // Columns are found by writing a default instance with forInsert false. Their order
        // follows readNext, which is hash order, so position i need not equal the column's
        // ColumnIdentity index.
        obj.writeRecord(stream, false);
        while (stream.hasNext()) {
            DbField f = stream.readNext();
            this.names.addElement(f.getColumn().getName());
            this.types.addElement(f.getType());
        }
    }

    public int size() {

        return names.size();
    }

    public Class getRecordClass() {

        return recordClass;
    }

    public String getStoreName() {

        return storeName;
    }

    public String getName(int i) {

        return (String) names.elementAt(i);
    }

    public DbType getType(int i) {

        return (DbType) types.elementAt(i);
    }

}
