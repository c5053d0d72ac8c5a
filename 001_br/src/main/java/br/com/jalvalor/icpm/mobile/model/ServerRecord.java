package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.DbType;
import br.com.jalvalor.icpm.mobile.persistence.RecordStream;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;
import org.bouncycastle.util.encoders.Base64;

import esec.lang.NumberUtil;
import esec.util.Arrays;
import esec.util.DateUtils;
import esec.util.SafeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Persisted row describing one server: identity, certificate, endpoints, name, the current and
 * previous server authentication keys with their salts, and the mobile and secret keys with their
 * exchange flags. Each field maps to one column, with indexes 0 to 17.
 */
public class ServerRecord implements Recordable {
    // Columns.
    public static final ColumnIdentity SERVER_ID = new ColumnIdentity("serverId", 0);
    public static final ColumnIdentity CERTIFICATE_ID = new ColumnIdentity("certificateId", 1);
    public static final ColumnIdentity CERTIFICATE = new ColumnIdentity("certificate", 2);
    public static final ColumnIdentity HTTP_URI = new ColumnIdentity("httpUri", 3);
    public static final ColumnIdentity SMS_URI = new ColumnIdentity("smsUri", 4);
    public static final ColumnIdentity NAME = new ColumnIdentity("name", 5);
    public static final ColumnIdentity SERVER_AUTH_KEY = new ColumnIdentity("serverAuthKey", 6);
    public static final ColumnIdentity SERVER_AUTH_KEY_SALT = new ColumnIdentity("serverAuthKeySalt", 7);
    public static final ColumnIdentity OLD_SERVER_AUTH_KEY = new ColumnIdentity("oldServerAuthKey", 8);
    public static final ColumnIdentity OLD_SERVER_AUTH_KEY_SALT = new ColumnIdentity("oldServerAuthKeySalt", 9);
    public static final ColumnIdentity SERVER_AUTH_KEY_EXCHANGE_TIME = new ColumnIdentity("serverAuthKeyExchangeTime", 10);
    public static final ColumnIdentity SERVER_AUTH_KEY_EXCHANGED = new ColumnIdentity("serverAuthKeyExchanged", 11);
    public static final ColumnIdentity MOBILE_AUTH_KEY = new ColumnIdentity("mobileAuthKey", 12);
    public static final ColumnIdentity MOBILE_AUTH_KEY_SALT = new ColumnIdentity("mobileAuthKeySalt", 13);
    public static final ColumnIdentity MOBILE_AUTH_KEY_EXCHANGED = new ColumnIdentity("mobileAuthKeyExchanged", 14);
    public static final ColumnIdentity SECRET_KEY = new ColumnIdentity("secretKey", 15);
    public static final ColumnIdentity SECRET_KEY_EXCHANGED = new ColumnIdentity("secretKeyExchanged", 16);
    public static final ColumnIdentity ACTIVE = new ColumnIdentity("active", 17);
    // End of columns.

    private long rowId;
    /**
     * rowId has no column; readRecord and writeRecord never touch it, and only setRowId changes
     * it.
     */
    private int serverId;
    private int certificateId;
    private byte[] certificate;
    private String httpUri;
    private String smsUri;
    private String name;
    private byte[] serverAuthKey;
    private byte[] serverAuthKeySalt;
    private byte[] oldServerAuthKey;
    private byte[] oldServerAuthKeySalt;
    private Date serverAuthKeyExchangeTime;
    private boolean serverAuthKeyExchanged;
    private byte[] mobileAuthKey;
    private byte[] mobileAuthKeySalt;
    private boolean mobileAuthKeyExchanged;
    private byte[] secretKey;
    private boolean secretKeyExchanged;
    private boolean active;

    
    /**
     * Check if the server auth keys can still be used in the transition time (1 hour).
     */
    public boolean isServerAuthKeyInTransitionTime() {
        // When no exchange time is recorded there is no transition window, and the result is
        // false.
        boolean inTransitionTime;
        if (serverAuthKeyExchangeTime == null) {
            inTransitionTime = false;
        }
        else {
            // The window ends one hour after the exchange: 60 * 60 * 1000 = 3,600,000 ms, computed
            // as an int and added to the long epoch time. An exchange 59 minutes ago gives true.
            // One exactly an hour ago gives false, because after() is strict. An exchange time in
            // the future keeps this true for more than an hour.
            Calendar transitionTimeout = DateUtils.toCalendar(new Date(serverAuthKeyExchangeTime.getTime() + 60 * 60 * 1000));
            Calendar now = Calendar.getInstance();
            inTransitionTime = transitionTimeout.after(now);
        }
        return inTransitionTime;
    }

    @Override
    public String getStoreName() {
        // Records of this type are read from and written to the store with this fixed name.
        return "Servers";
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.persistence.Recordable#readRecord
     */
    @Override
    public void readRecord(final RecordStream stream) {
        // The (int) cast keeps only the low 32 bits of the stored integer. Ids therefore
        // round-trip only when they were written from an int, as writeRecord does.
        serverId = (int)stream.read(SERVER_ID).getInteger().longValue();
        certificateId = (int)stream.read(CERTIFICATE_ID).getInteger().longValue();
        certificate = stream.read(CERTIFICATE).getBlob();
        httpUri = stream.read(HTTP_URI).getText();
        smsUri = stream.read(SMS_URI).getText();
        name = stream.read(NAME).getText();
        serverAuthKey = stream.read(SERVER_AUTH_KEY).getBlob();
        serverAuthKeySalt = stream.read(SERVER_AUTH_KEY_SALT).getBlob();
        oldServerAuthKey = stream.read(OLD_SERVER_AUTH_KEY).getBlob();
        oldServerAuthKeySalt = stream.read(OLD_SERVER_AUTH_KEY_SALT).getBlob();
        // Only the exchange time is checked for a null column before reading. It is stored as
        // epoch milliseconds and comes back as null when it was written as null.
        serverAuthKeyExchangeTime = stream.hasNonNull(SERVER_AUTH_KEY_EXCHANGE_TIME) ? new Date(stream.read(SERVER_AUTH_KEY_EXCHANGE_TIME).getInteger().longValue()) : null;
        // Flags are stored as 1 or 0, and any stored value other than 1 reads as false.
        serverAuthKeyExchanged = stream.read(SERVER_AUTH_KEY_EXCHANGED).getInteger().longValue() == 1;
        mobileAuthKey = stream.read(MOBILE_AUTH_KEY).getBlob();
        mobileAuthKeySalt = stream.read(MOBILE_AUTH_KEY_SALT).getBlob();
        mobileAuthKeyExchanged = stream.read(MOBILE_AUTH_KEY_EXCHANGED).getInteger().longValue() == 1;
        secretKey = stream.read(SECRET_KEY).getBlob();
        secretKeyExchanged = stream.read(SECRET_KEY_EXCHANGED).getInteger().longValue() == 1;
        active = stream.read(ACTIVE).getInteger().longValue() == 1;
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.persistence.Recordable#writeRecord
     */
    @Override
    public void writeRecord(final RecordStream stream,
                            final boolean validate) {
        // Columns are written in the same order as their indexes. With validate set, certificate,
        // httpUri and name pass through SafeUtils.checkNotNull. Every other column, smsUri and all
        // keys and salts included, may be written as null.
        stream.write(SERVER_ID, DbType.INTEGER, new Long(serverId));
        stream.write(CERTIFICATE_ID, DbType.INTEGER, new Long(certificateId));
        stream.write(CERTIFICATE, DbType.BLOB, validate ? SafeUtils.checkNotNull(certificate) : certificate);
        stream.write(HTTP_URI, DbType.TEXT, validate ? SafeUtils.checkNotNull(httpUri) : httpUri);
        stream.write(SMS_URI, DbType.TEXT, smsUri);
        stream.write(NAME, DbType.TEXT, validate ? SafeUtils.checkNotNull(name) : name);
        stream.write(SERVER_AUTH_KEY, DbType.BLOB, serverAuthKey);
        stream.write(SERVER_AUTH_KEY_SALT, DbType.BLOB, serverAuthKeySalt);
        stream.write(OLD_SERVER_AUTH_KEY, DbType.BLOB, oldServerAuthKey);
        stream.write(OLD_SERVER_AUTH_KEY_SALT, DbType.BLOB, oldServerAuthKeySalt);
        // A null time becomes a null INTEGER, matching the hasNonNull check in readRecord.
        stream.write(SERVER_AUTH_KEY_EXCHANGE_TIME, DbType.INTEGER, (serverAuthKeyExchangeTime == null ? null : new Long(serverAuthKeyExchangeTime.getTime())));
        // Written as 1 or 0 so that the == 1 test in readRecord restores the same flag.
        stream.write(SERVER_AUTH_KEY_EXCHANGED, DbType.INTEGER, new Long(serverAuthKeyExchanged ? 1 : 0));
        stream.write(MOBILE_AUTH_KEY, DbType.BLOB, mobileAuthKey);
        stream.write(MOBILE_AUTH_KEY_SALT, DbType.BLOB, mobileAuthKeySalt);
        stream.write(MOBILE_AUTH_KEY_EXCHANGED, DbType.INTEGER, new Long(mobileAuthKeyExchanged ? 1 : 0));
        stream.write(SECRET_KEY, DbType.BLOB, secretKey);
        stream.write(SECRET_KEY_EXCHANGED, DbType.INTEGER, new Long(secretKeyExchanged ? 1 : 0));
        stream.write(ACTIVE, DbType.INTEGER, new Long(active ? 1 : 0));
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.persistence.Recordable#getRowId
     */
    @Override
    public long getRowId() {
        return rowId;
    }

    /**
     * @see br.com.jalvalor.icpm.mobile.persistence.Recordable#setRowId
     */
    @Override
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Returns the server ID.
     */
    public int getServerId() {
        return serverId;
    }

    /**
     * Sets the server ID.
     * 
     * @param serverId New server ID.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns the server certificate ID.
     * 
     * @return Server certificate ID.
     */
    public int getCertificateId() {
        return certificateId;
    }

    /**
     * Sets the server certificate ID.
     * 
     * @param certificateId New server certificate ID.
     */
    public void setCertificateId(int certificateId) {
        this.certificateId = certificateId;
    }

    /**
     * Returns the server certificate.
     * 
     * @return Server certificate.
     */
    public byte[] getCertificate() {
        return certificate;
    }

    /**
     * Sets the server certificate.
     * 
     * @param certificate New server certificate.
     */
    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the http URI of the server.
     * 
     * @return httpURI of the server.
     */
    public String getHttpUri() {
        return httpUri;
    }

    /**
     * Sets the http URI of the server.
     * 
     * @param uri New httpURI of the server.
     */
    public void setHttpUri(String uri) {
        this.httpUri = uri;
    }

    /**
     * Returns the smsURI of the server.
     * 
     * @return smsURI of the server.
     */
    public String getSmsUri() {
        return smsUri;
    }

    /**
     * Sets the smsURI of the server.
     * 
     * @param uri New smsURI of the server.
     */
    public void setSmsUri(String uri) {
        this.smsUri = uri;
    }

    /**
     * Returns the server name.
     * 
     * @return Server name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the server name.
     * 
     * @param name New server name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the server authentication key.
     * 
     * @return Server authentication key.
     */
    public byte[] getServerAuthKey() {
        return serverAuthKey;
    }

    /**
     * Sets the server authentication key.
     * 
     * @param serverAuthKey New server authentication key.
     */
    public void setServerAuthKey(byte[] serverAuthKey) {
        this.serverAuthKey = serverAuthKey;
    }

    /**
     * Returns the server authentication key salt.
     * 
     * @return Server authentication key salt.
     */
    public byte[] getServerAuthKeySalt() {
        return serverAuthKeySalt;
    }

    /**
     * Sets the server authentication key salt.
     * 
     * @param serverAuthKeySalt New server authentication key salt.
     */
    public void setServerAuthKeySalt(byte[] serverAuthKeySalt) {
        this.serverAuthKeySalt = serverAuthKeySalt;
    }

    /**
     * Returns the old server authentication key.
     * 
     * @return Old server authentication key.
     */
    public byte[] getOldServerAuthKey() {
        return oldServerAuthKey;
    }

    /**
     * Sets the old server authentication key.
     * 
     * @param oldServerAuthKey New old server authentication key.
     */
    public void setOldServerAuthKey(byte[] oldServerAuthKey) {
        this.oldServerAuthKey = oldServerAuthKey;
    }

    /**
     * Returns the old server authentication key salt.
     * 
     * @return Old server authentication key salt.
     */
    public byte[] getOldServerAuthKeySalt() {
        return oldServerAuthKeySalt;
    }

    /**
     * Sets the old server authentication key salt.
     * 
     * @param oldServerAuthKeySalt New old server authentication key salt.
     */
    public void setOldServerAuthKeySalt(byte[] oldServerAuthKeySalt) {
        this.oldServerAuthKeySalt = oldServerAuthKeySalt;
    }

    /**
     * Returns the exchange time of the server authentication key.
     * 
     * @return Exchange time of the server authentication key.
     */
    public Date getServerAuthKeyExchangeTime() {
        return serverAuthKeyExchangeTime;
    }

    /**
     * Sets the exchange time of the server authentication key.
     * 
     * @param serverAuthKeyExchangeTime New exchange time of the server authentication key.
     */
    public void setServerAuthKeyExchangeTime(Date serverAuthKeyExchangeTime) {
        this.serverAuthKeyExchangeTime = serverAuthKeyExchangeTime;
    }

    /**
     * Returns a value indicating if the server authentication key was exchanged successfully.
     * 
     * @return Value indicating if the server authentication key was exchanged successfully.
     */
    public boolean getServerAuthKeyExchanged() {
        return serverAuthKeyExchanged;
    }

    /**
     * Sets a value indicating if the server authentication key was exchanged successfully.
     * 
     * @param serverAuthKeyExchanged New value indicating if the server authentication key was exchanged successfully.
     */
    public void setServerAuthKeyExchanged(boolean serverAuthKeyExchanged) {
        this.serverAuthKeyExchanged = serverAuthKeyExchanged;
    }

    /**
     * Returns the mobile authentication key.
     * 
     * @return Mobile authentication key.
     */
    public byte[] getMobileAuthKey() {
        // When no key has been set, a built-in default decoded from Base64 is returned, decoded
        // again on each call. equals, hashCode, toString and writeRecord read the field directly,
        // not this getter. So a null key is still persisted as null, and a record holding null is
        // not equal to one holding the default bytes.
        return mobileAuthKey == null ? Base64.decode("n7eEII949zWZ0BeLbUZ4pLOHabBFZvx+ezdfdsvYIbYu9UwlaF8BBPlMe9p5IC3rr/hEvE36fdARQO+mz4UjlNNKJug9+J6ayWYuF8mmuaIh20oIZXjZpj==") : mobileAuthKey;
    }

    /**
     * Sets the mobile authentication key.
     * 
     * @param mobileAuthKey New mobile authentication key.
     */
    public void setMobileAuthKey(byte[] mobileAuthKey) {
        this.mobileAuthKey = mobileAuthKey;
    }

    /**
     * Returns the mobile authentication key's salt.
     * 
     * @return Mobile authentication key's salt.
     */
    public byte[] getMobileAuthKeySalt() {
        // Same fallback rule as getMobileAuthKey, with its own built-in default salt.
        return mobileAuthKeySalt == null ? Base64.decode("36hskK7rHmdGqgQw2dICms29nct=") : mobileAuthKeySalt;
    }

    /**
     * Sets the mobile authentication key's salt.
     * 
     * @param mobileAuthKeySalt New mobile authentication key's salt.
     */
    public void setMobileAuthKeySalt(byte[] mobileAuthKeySalt) {
        this.mobileAuthKeySalt = mobileAuthKeySalt;
    }

    /**
     * Returns a value indicating if the mobile authentication key was exchanged successfully.
     * 
     * @return Value indicating if the mobile authentication key was exchanged successfully.
     */
    public boolean getMobileAuthKeyExchanged() {
        return mobileAuthKeyExchanged;
    }

    /**
     * Sets a value indicating if the mobile authentication key was exchanged successfully.
     * 
     * @param mobileAuthKeyExchanged New value indicating if the mobile authentication key was exchanged successfully.
     */
    public void setMobileAuthKeyExchanged(boolean mobileAuthKeyExchanged) {
        this.mobileAuthKeyExchanged = mobileAuthKeyExchanged;
    }

    /**
     * Returns the secretKey.
     * 
     * @return SecretKey.
     */
    public byte[] getSecretKey() {
        return secretKey;
    }

    /**
     * Sets the secretKey.
     * 
     * @param secretKey New secretKey.
     */
    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Returns a value indicating if the secretKey was exchanged successfully.
     * 
     * @return Value indicating if the secretKey was exchanged successfully.
     */
    public boolean getSecretKeyExchanged() {
        return secretKeyExchanged;
    }

    /**
     * Sets a value indicating if the secretKey was exchanged successfully.
     * 
     * @param secretKeyExchanged New value indicating if the secretKey was exchanged successfully.
     */
    public void setSecretKeyExchanged(boolean secretKeyExchanged) {
        this.secretKeyExchanged = secretKeyExchanged;
    }
  
    /**
     * Returns a value indicating if the server is active.
     * 
     * @return Value indicating if the server is active.
     */
    public boolean getActive() {
        return active;
    }

    /**
     * Sets a value indicating if the server is active.
     * 
     * @param active New value indicating if the server is active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @see java.lang.Object#toString
     */
    @Override
    public String toString() {
        return "ServerRecord [rowId=" + rowId + ", serverId=" + serverId +  ", certificateId=" + certificateId + ", certificate=" + Arrays.toString(certificate)
        		+ ", httpUri=" + httpUri + ", smsUri=" + smsUri +", name=" + name + ", serverAuthKey=" + Arrays.toString(serverAuthKey) + ", serverAuthKeySalt=" + Arrays.toString(serverAuthKeySalt) + ", oldServerAuthKey=" + Arrays.toString(oldServerAuthKey)
                + ", oldServerAuthKeySalt=" + Arrays.toString(oldServerAuthKeySalt) + ", serverAuthKeyExchangeTime=" + serverAuthKeyExchangeTime + ", serverAuthKeyExchanged=" + serverAuthKeyExchanged + ", mobileAuthKey=" + Arrays.toString(mobileAuthKey)
                + ", mobileAuthKeySalt=" + Arrays.toString(mobileAuthKeySalt) + ", mobileAuthKeyExchanged=" + mobileAuthKeyExchanged + ", secretKey=" + Arrays.toString(secretKey) + ", secretKeyExchanged=" + secretKeyExchanged + ", active=" + active + "]";
    }

    /**
     * @see java.lang.Object#equals
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        // The getClass comparison means a subclass instance never equals a ServerRecord. rowId
        // takes part, so the same server stored in two different rows compares unequal.
        if ((obj != null) && (obj.getClass() == this.getClass())) {
            final ServerRecord other = (ServerRecord)obj;
            result = (this.rowId == other.rowId) &&
                     (this.serverId == other.serverId) &&
                     (this.certificateId == other.certificateId) &&
                     Arrays.equals(this.certificate, other.certificate) &&
                     SafeUtils.equals(this.httpUri, other.httpUri) &&
                     SafeUtils.equals(this.smsUri, other.smsUri) &&
                     SafeUtils.equals(this.name, other.name) &&
                     Arrays.equals(this.serverAuthKey, other.serverAuthKey) &&
                     Arrays.equals(this.serverAuthKeySalt, other.serverAuthKeySalt) &&
                     Arrays.equals(this.oldServerAuthKey, other.oldServerAuthKey) &&
                     Arrays.equals(this.oldServerAuthKeySalt, other.oldServerAuthKeySalt) &&
                     SafeUtils.equals(this.serverAuthKeyExchangeTime, other.serverAuthKeyExchangeTime) &&
                     (this.serverAuthKeyExchanged == other.serverAuthKeyExchanged) &&
                     Arrays.equals(this.mobileAuthKey, other.mobileAuthKey) &&
                     Arrays.equals(this.mobileAuthKeySalt, other.mobileAuthKeySalt) &&
                     (this.mobileAuthKeyExchanged == other.mobileAuthKeyExchanged) &&
                     Arrays.equals(this.secretKey, other.secretKey) &&
                     (this.secretKeyExchanged == other.secretKeyExchanged) &&
                     (this.active == other.active);
        }
        return result;
    }

    /**
     * @see java.lang.Object#hashCode
     */
    @Override
    public int hashCode() {
        // The seed is the low 32 bits of rowId XOR 0x1f; for example, rowId 5 gives 5 ^ 31 = 26.
        // Each later field is XORed in after a rotation, so the result depends on field order. It
        // folds in the same fields that equals compares.
        int result = (int)rowId ^ 0x1f;
        result = NumberUtil.rotateRight(result);
        result ^= serverId;
        result = NumberUtil.rotateRight(result);
        result ^= certificateId;
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(certificate);
        result = NumberUtil.rotateRight(result);
        result ^= SafeUtils.hashCode(httpUri);
        result = NumberUtil.rotateRight(result);
        result ^= SafeUtils.hashCode(smsUri);
        result = NumberUtil.rotateRight(result);
        result ^= SafeUtils.hashCode(name);
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(serverAuthKey);
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(serverAuthKeySalt);
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(oldServerAuthKey);
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(oldServerAuthKeySalt);
        result = NumberUtil.rotateRight(result);
        result ^= SafeUtils.hashCode(serverAuthKeyExchangeTime);
        result = NumberUtil.rotateRight(result);
        // Booleans contribute 1 or 0 before the next rotation.
        result ^= serverAuthKeyExchanged ? 1 : 0;
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(mobileAuthKey);
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(mobileAuthKeySalt);
        result = NumberUtil.rotateRight(result);
        result ^= mobileAuthKeyExchanged ? 1 : 0;
        result = NumberUtil.rotateRight(result);
        result ^= Arrays.hashCode(secretKey);
        result = NumberUtil.rotateRight(result);
        result ^= secretKeyExchanged ? 1 : 0;
        result = NumberUtil.rotateRight(result);
        result ^= active ? 1 : 0;
        return result;
    }
}
