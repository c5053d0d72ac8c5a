/*
 * Persisted record of an incoming message for the "InputMsgs" store: nine column identities fix
 * the names and indexes that readRecord and writeRecord use with a RecordStream. A new instance
 * starts with type and transactionId at -1, status NOT_STARTED and an expiry computed when it is
 * constructed. readRecord replaces all of these with stored values, and expireTime and status
 * become null when their columns are NULL. rowId stays outside the columns. equals and hashCode
 * cover every field, including the deprecated useGas.
 */
package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.DbType;
import br.com.jalvalor.icpm.mobile.persistence.RecordStream;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;

import esec.lang.NumberUtil;
import esec.util.Arrays;
import esec.util.SafeUtils;

import java.util.Date;

/**
 * Represents an incoming message.
 */
public class InputMsgRecord implements Recordable {
    public static final ColumnIdentity VERSION = new ColumnIdentity("version", 0);
    public static final ColumnIdentity TYPE = new ColumnIdentity("type", 1);
    public static final ColumnIdentity TRANSACTION_ID = new ColumnIdentity("transactionId", 2);
    public static final ColumnIdentity SERVER_ID = new ColumnIdentity("serverId", 3);
    public static final ColumnIdentity MESSAGE = new ColumnIdentity("message", 4);
    public static final ColumnIdentity EXPIRE_TIME = new ColumnIdentity("expireTime", 5);
    public static final ColumnIdentity STATUS = new ColumnIdentity("status", 6);
    /**
     * Though deprecated, USE_GAS still occupies index 7 and is still read and written, with
     * USE_AET after it at 8.
     */
    @Deprecated
    public static final ColumnIdentity USE_GAS = new ColumnIdentity("useGas", 7);
    public static final ColumnIdentity USE_AET = new ColumnIdentity("useAet", 8);

    /**
     * Not written as a column, and readRecord leaves it untouched, so only setRowId changes it.
     */
    private long rowId;

    /**
     * Message version.
     */
    private int version;

    /**
     * Message type.
     */
    private int type = -1;

    /**
     * Message transaction ID.
     */
    private long transactionId = -1;

    /**
     * Message server ID.
     */
    private int serverId;

    /**
     * Encoded message.
     */
    private byte[] message;

    /**
     * Message expiration date, 10 minutes from creation by default.
     */
    private Date expireTime = new Date(System.currentTimeMillis() + 600000L);

    /**
     * Message processing status.
     */
    private ProcessStatus status = ProcessStatus.NOT_STARTED;

    /**
     * Still read, written, compared and hashed, but the class has no accessor for it, so it holds
     * either the stored value or false for a new record.
     */
    @Deprecated
    private boolean useGas;

    /**
     * Stored as 1 or 0 in the useAet column.
     */
    private boolean useAet;

    @Override
    public String getStoreName() {
        return "InputMsgs";
    }

    @Override
    public void readRecord(RecordStream stream) {
        // Integer columns arrive as Long; the int fields are narrowed to their low 32 bits, while
        // transactionId keeps the full long.
        version = (int) stream.read(VERSION).getInteger().longValue();
        type = (int) stream.read(TYPE).getInteger().longValue();
        transactionId = stream.read(TRANSACTION_ID).getInteger();
        serverId = (int) stream.read(SERVER_ID).getInteger().longValue();
        message = stream.read(MESSAGE).getBlob();
        // A NULL expiry column yields a null expireTime, not the construction-time default.
        expireTime = stream.hasNonNull(EXPIRE_TIME) ?
                        new Date(stream.read(EXPIRE_TIME).getInteger().longValue()) :
                        null;
        
        // A NULL status column leaves status null, and writeRecord cannot then run until setStatus
        // supplies a value, because it calls status.toInt().
        status =  stream.hasNonNull(STATUS) ?
                    ProcessStatus.fromInt((int) stream.read(STATUS).getInteger().longValue()) :
                    null;

        // Only exactly 1 reads as true; 0, 2 or any other stored number reads as false.
        useGas = stream.read(USE_GAS).getInteger().longValue() == 1L;
        useAet = stream.read(USE_AET).getInteger().longValue() == 1L;
    }

    @Override
    public void writeRecord(RecordStream stream, boolean validate) {
        stream.write(VERSION, DbType.INTEGER, new Long(version));
        stream.write(TYPE, DbType.INTEGER, new Long(type));
        stream.write(TRANSACTION_ID, DbType.INTEGER, new Long(transactionId));
        stream.write(SERVER_ID, DbType.INTEGER, new Long(serverId));
        // With validate set, the array goes through SafeUtils.checkNotNull; otherwise a null
        // message is written as is.
        stream.write(MESSAGE, DbType.BLOB, (validate ? SafeUtils.checkNotNull(message) : message));

        // With validate set, the expiry is always written from getTime(), so a null expireTime
        // throws NullPointerException there; without validate, a null expiry is stored as NULL.
        if (validate || expireTime != null) {
            stream.write(EXPIRE_TIME, DbType.INTEGER, new Long(expireTime.getTime()));
        } else {
            stream.write(EXPIRE_TIME, DbType.INTEGER, null);
        }

        // status is dereferenced whatever validate is, so it must be non-null here.
        stream.write(STATUS, DbType.INTEGER, new Long(status.toInt()));
        // Booleans become 1 or 0, matching the == 1L test in readRecord.
        stream.write(USE_GAS, DbType.INTEGER, new Long(useGas ? 1L : 0L));
        stream.write(USE_AET, DbType.INTEGER, new Long(useAet ? 1L : 0L));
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
     * Gets the message version.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Sets the message version.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Gets the message type.
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the message type.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Gets the message transaction ID.
     */
    public long getTransactionId() {
        return transactionId;
    }

    /**
     * Sets the message transaction ID.
     */
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Gets the message server ID.
     */
    public int getServerId() {
        return serverId;
    }

    /**
     * Sets the message server ID.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Gets the message content.
     */
    public byte[] getMessage() {
        return message;
    }

    /**
     * Sets the message content.
     */
    public void setMessage(byte[] message) {
        this.message = message;
    }

    /**
     * Gets the message expiration date.
     */
    public Date getExpireTime() {
        return expireTime;
    }

    /**
     * Sets the message expiration date.
     */
    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Gets the processing status of the message.
     */
    public ProcessStatus getStatus() {
        return status;
    }

    /**
     * Sets the processing status of the message.
     */
    public void setStatus(ProcessStatus status) {
        this.status = status;
    }

    public boolean getUseAet() {
        return useAet;
    }

    public void setUseAet(boolean signWithAet) {
        this.useAet = signWithAet;
    }

    @Override
    public String toString() {
        return "InputMsgRecord [rowId=" + rowId + ", version=" + version + ", type=" + type + ", transactionId="
                + transactionId + ", serverId=" + serverId + ", message="
                + Arrays.toString(message) + ", expireTime=" + expireTime + ", status=" + status + ", useGas=" + useGas +  ", useAet=" + useAet + "]";
    }

    @Override
    public boolean equals(final Object o) {
        // Only an object of exactly this class can be equal, so a subclass instance never matches
        // in either direction.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }

        InputMsgRecord r = (InputMsgRecord) o;
        // Every field must match, including rowId and useGas; the byte arrays go through esec
        // Arrays.equals and the nullable fields through SafeUtils.equals.
        return (rowId == r.rowId &&
                version == r.version &&
                type == r.type &&
                transactionId == r.transactionId &&
                serverId == r.serverId &&
                Arrays.equals(message, r.message) &&
                SafeUtils.equals(expireTime, r.expireTime) &&
                SafeUtils.equals(status, r.status) &&
                useGas == r.useGas &&
                useAet == r.useAet);
    }

    @Override
    public int hashCode() {
        // Fields are XORed in, each followed by rotateRight, in the same order equals lists them;
        // the cast binds first, so rowId 0 starts as 0 ^ 31 = 31.
        int hash = (int) rowId ^ 0x1f;
        hash = NumberUtil.rotateRight(hash);
        hash ^= version;
        hash = NumberUtil.rotateRight(hash);
        hash ^= type;
        hash = NumberUtil.rotateRight(hash);
        // Only the low 32 bits of transactionId contribute, so ids that differ only above bit 31
        // hash alike.
        hash ^= (int) transactionId;
        hash = NumberUtil.rotateRight(hash);
        hash ^= serverId;
        hash = NumberUtil.rotateRight(hash);
        hash ^= Arrays.hashCode(message);
        hash = NumberUtil.rotateRight(hash);
        hash ^= SafeUtils.hashCode(expireTime);
        hash = NumberUtil.rotateRight(hash);
        hash ^= SafeUtils.hashCode(status);
        hash = NumberUtil.rotateRight(hash);
        hash ^= (useGas ? 1 : 0);
        hash = NumberUtil.rotateRight(hash);
        hash ^= (useAet ? 1 : 0);

        return hash;
    }
}
