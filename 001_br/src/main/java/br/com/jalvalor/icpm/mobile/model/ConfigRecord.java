/*
 * Key/value configuration entry persisted through the Recordable contract into the "Configs"
 * store. readRecord and writeRecord move key and value through a RecordStream by the KEY and VALUE
 * column identities. rowId is not a column and is set only through setRowId. equals and hashCode
 * both cover rowId, key and value.
 */
package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.DbType;
import br.com.jalvalor.icpm.mobile.persistence.RecordStream;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;

import esec.lang.NumberUtil;
import esec.util.SafeUtils;

/**
 * Represents a configuration record.
 */
public class ConfigRecord implements Recordable {
    /**
     * The second argument is the column index that both readRecord and writeRecord address.
     */
    public static final ColumnIdentity KEY = new ColumnIdentity("key", 0);
    public static final ColumnIdentity VALUE = new ColumnIdentity("value", 1);

    /**
     * Equality includes this value, so two records that differ only in rowId compare unequal.
     */
    private long rowId;

    /**
     * Config Record identifier.
     */
    private int key;

    /**
     * Value of the config with the given key.
     */
    private String value;

    @Override
    public String getStoreName() {
        return "Configs";
    }

    @Override
    public void readRecord(RecordStream stream) {
        // The stored integer arrives as a Long and is narrowed to int, which keeps only the low 32
        // bits; for example, 4294967297 becomes 1.
        key = (int) stream.read(KEY).getInteger().longValue();
        value = stream.read(VALUE).getText();
    }

    @Override
    public void writeRecord(RecordStream stream, boolean validate) {
        stream.write(KEY, DbType.INTEGER, new Long(key));
        // With validate set, the value goes through SafeUtils.checkNotNull before writing; without
        // it, a null value is written unchanged.
        stream.write(VALUE, DbType.TEXT, (validate ? SafeUtils.checkNotNull(value) : value));
    }

    @Override
    public long getRowId() {
        return rowId;
    }

    @Override
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Gets the Config Record id.
     */
    public int getKey() {
        return key;
    }

    /**
     * Sets the Config Record id.
     */
    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Gets the value of the config.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the Config Record value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ConfigRecord [rowId=" + rowId + ", key=" + key + ", value=" + value + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        ConfigRecord r = (ConfigRecord) o;
        return (rowId == r.rowId &&
               key == r.key &&
               SafeUtils.equals(value, r.value));
    }

    @Override
    public int hashCode() {
        // The cast binds before the XOR, so this is the low 32 bits of rowId XOR 31: rowId 5 gives
        // 5 ^ 31 = 26, and each later field is XORed in after a rotateRight.
        int val = (int) rowId ^ 0x1f;
        val = NumberUtil.rotateRight(val);
        val ^= key;
        val = NumberUtil.rotateRight(val);
        val ^= SafeUtils.hashCode(value);

        return val;
    }
}
