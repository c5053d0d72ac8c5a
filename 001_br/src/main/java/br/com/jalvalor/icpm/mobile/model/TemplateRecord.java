/*
 * Maps one numbered text template to the "Templates" store through the Recordable contract.
 * writeRecord puts the number into a RecordStream as an INTEGER column and the body as a TEXT
 * column. readRecord takes them back out by the same NUMBER and BODY identities, so the two
 * methods must stay in step. The rowId never goes through the stream; the store sets and reads it
 * through the accessors, and equals and hashCode include it.
 */
package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.DbType;
import br.com.jalvalor.icpm.mobile.persistence.RecordStream;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;

import esec.lang.NumberUtil;
import esec.util.SafeUtils;

public class TemplateRecord implements Recordable {

    public static final ColumnIdentity NUMBER = new ColumnIdentity("number", 0);
    public static final ColumnIdentity BODY   = new ColumnIdentity("body", 1);

    private long rowId;
    private int number;
    private String body;

    @Override
    public String getStoreName() {

        return "Templates";
    }

    @Override
    public void readRecord(RecordStream stream) {

        // The stored value arrives as a long, and the cast keeps only its low 32 bits, so a value
        // outside the int range wraps.
        this.number = (int) stream.read(NUMBER).getInteger().longValue();
        this.body  = stream.read(BODY).getText();
    }

    @Override
    public void writeRecord(RecordStream stream, boolean forInsert) {

        stream.write(NUMBER, DbType.INTEGER, new Long(this.number));
        // RecordDescriptor calls this with forInsert false on a fresh instance whose body is null,
        // so the SafeUtils.checkNotNull guard applies only to inserts.
        stream.write(BODY, DbType.TEXT, forInsert ? SafeUtils.checkNotNull(this.body)
                : this.body);
    }

    public long getRowId() {

        return rowId;
    }

    public void setRowId(long rowId) {

        this.rowId = rowId;
    }

    public int getNumber() {

        return number;
    }

    public void setNumber(int number) {

        this.number = number;
    }

    public String getBody() {

        return body;
    }

    public void setBody(String body) {

        this.body = body;
    }

    @Override
    public String toString() {
        return "TemplateRecord [rowId=" + rowId + ", number=" + number + ", body=" + body + "]";
    }

    @Override
    public boolean equals(Object obj) {

        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        TemplateRecord other = (TemplateRecord) obj;
        return (this.rowId == other.rowId)
                && (this.number == other.number)
                && (SafeUtils.equals(this.body, other.body));
    }

    @Override
    public int hashCode() {

        int hash = 31;
        // Only the low 32 bits of rowId take part in the hash, so two rows that differ only in
        // their high bits get the same contribution.
        hash ^= ((int) rowId);
        hash = NumberUtil.rotateRight(hash);
        hash ^= number;
        hash = NumberUtil.rotateRight(hash);
        hash ^= SafeUtils.hashCode(body);
        return hash;
    }

}
