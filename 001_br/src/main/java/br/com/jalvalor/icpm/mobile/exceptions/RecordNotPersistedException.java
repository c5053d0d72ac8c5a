/*
 * Write error saying a record is absent from a named store. Two constructors put the rowId in the
 * text and one of them adds a cause. The store-only form leaves the row out.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

public class RecordNotPersistedException extends RecordWriteException {

	private static final long serialVersionUID = 1L;

	public RecordNotPersistedException(long rowId, String storeName) {
		super("The rowId " + rowId + " was not found in the store "	+ storeName, null);
	}
	
	public RecordNotPersistedException(long rowId, String storeName, Exception e) {
		super("The rowId " + rowId + " was not found in the store "	+ storeName, e);
	}
	
	public RecordNotPersistedException(String storeName) {
		super("The record was not found in the store " + storeName, null);
	}

}
