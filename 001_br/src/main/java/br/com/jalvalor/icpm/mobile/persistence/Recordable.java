package br.com.jalvalor.icpm.mobile.persistence;

/**
 * All persisted classes must implement this interface to be handled by the
 * persistence layer.
 * 
 */
public interface Recordable {

    public String getStoreName();

    /**
     * A rowId of 0 marks a record that is not yet persisted; save inserts it instead of updating.
     */
    public long getRowId();

    public void setRowId(long rowId);

    public void readRecord(RecordStream stream);

    public void writeRecord(RecordStream stream, boolean forInsert);

}
