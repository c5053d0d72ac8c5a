/*
 * Read error built from the number of records found; for 3, the text ends "3 records found."
 */
package br.com.jalvalor.icpm.mobile.exceptions;

public class RecordNonUniqueException extends RecordReadException {

    private static final long serialVersionUID = 1L;

    public RecordNonUniqueException(int numResults) {
        super("Non unique result for this select. " + numResults
                + " records found.");
    }

}
