/*
 * Holds one key pair together with its certificate data (issuer, validity dates, signing request,
 * serial, encoded certificate) and moves it to and from the "Keys" store through a RecordStream.
 * Each persisted field has a ColumnIdentity constant, and writeRecord and readRecord visit those
 * columns in the same order from 0 to 18. Along the way, dates become epoch milliseconds, the
 * status becomes its KeyStatus ordinal, the hardware type becomes its enum ordinal and the
 * imported flag becomes 1 or 0. The row id travels outside those columns, through getRowId and
 * setRowId.
 */
package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.DbType;
import br.com.jalvalor.icpm.mobile.persistence.RecordStream;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;
import br.com.jalvalor.icpm.mobile.util.UserReadable;

import esec.lang.NumberUtil;
import esec.util.Arrays;
import esec.util.DateUtils;
import esec.util.SafeUtils;

import java.util.Date;

public class KeyRecord implements Recordable, UserReadable {
    // key - asymmetric
    private long rowId;
    private String algorithm;
    private int strength;
    private byte[] privateKey;
    private byte[] publicKey;
    private byte[] salt;

    // generation information
    private long transactionId;
    private int certificateId;
    private String subjectCn;

    // certificate information
    private String issuerCn;
    private Date notBefore;
    private Date notAfter;
    /**
     * A freshly built record starts as TO_BE_GENERATED until a setter or readRecord replaces it.
     */
    private KeyStatus status = KeyStatus.TO_BE_GENERATED;

    private byte[] csr;

    private int oldCertId;
    /**
     * Defaults to true for new instances; readRecord overwrites it from the stored 1/0 column.
     */
    private boolean imported = true;

    /**
     * Stored as its enum ordinal, so a new record without a setter call persists as A1.
     */
    private CertificateHardwareType hardwareType = CertificateHardwareType.A1;

    private String alias;
    private String serial; // x509 serial
    private byte[] encoded; // encoded x509 certificate

    /**
     * Column name plus index for each persisted field. The indices run 0 to 18 without gaps, in
     * field declaration order.
     */
    public static final ColumnIdentity ALGORITHM = new ColumnIdentity("algorithm", 0);
    public static final ColumnIdentity STRENGTH = new ColumnIdentity("strength", 1);
    public static final ColumnIdentity PRIVATE_KEY = new ColumnIdentity("privateKey", 2);
    public static final ColumnIdentity PUBLIC_KEY = new ColumnIdentity("publicKey", 3);
    public static final ColumnIdentity SALT = new ColumnIdentity("salt", 4);
    public static final ColumnIdentity TRANSACTION_ID = new ColumnIdentity("transactionId", 5);
    public static final ColumnIdentity CERTIFICATE_ID = new ColumnIdentity("certificateId", 6);
    public static final ColumnIdentity SUBJECT_CN = new ColumnIdentity("subjectCn", 7);
    public static final ColumnIdentity ISSUER_CN = new ColumnIdentity("issuerCn", 8);
    public static final ColumnIdentity NOT_BEFORE = new ColumnIdentity("notBefore", 9);
    public static final ColumnIdentity NOT_AFTER = new ColumnIdentity("notAfter", 10);
    public static final ColumnIdentity STATUS = new ColumnIdentity("status", 11);
    public static final ColumnIdentity CSR = new ColumnIdentity("csr", 12);
    public static final ColumnIdentity OLD_CERT_ID = new ColumnIdentity("oldCertId", 13);
    public static final ColumnIdentity IMPORTED = new ColumnIdentity("imported", 14);
    public static final ColumnIdentity HARDWARE_TYPE = new ColumnIdentity("hardwareType", 15);
    public static final ColumnIdentity ALIAS = new ColumnIdentity("alias", 16);
    public static final ColumnIdentity SERIAL = new ColumnIdentity("serial", 17);
    public static final ColumnIdentity ENCODED = new ColumnIdentity("encoded", 18);

    @Override
    public String toUserString() {
        String prefix = "";

        // A certificateId of 0 or less adds no prefix; for example, 12 gives "12 - ".
        if (certificateId > 0) {
            prefix = String.valueOf(certificateId) + " - ";
        }

        // Example: certificateId 12, issuerCn "CA X", algorithm "RSA" and strength 2048 give "12 -
        // CA X (RSA2048)", with no space between algorithm and strength.
        if (algorithm != null) {
            return prefix + issuerCn + " (" + algorithm + strength + ")";
        } else {
            // Without an algorithm, the label falls back to a fixed "(RSA 2048)" whatever the
            // strength field holds.
            return prefix + issuerCn + " (RSA 2048)";
        }
    }

    /**
     * Reads the device clock on each call, so the result for the same record changes from one day
     * to the next; notAfter is passed straight to DateUtils.midnightOf.
     */
    public int calcRemainingDays() {
        // both dates are taken at midnight so only whole days are counted

        Date today = new Date();
        Date todayAtMidnight = DateUtils.midnightOf(today);

        Date expirationDay = notAfter;
        Date expirationDayAtMidnight = DateUtils.midnightOf(expirationDay);

        int daysUntilExpiration = DateUtils.daysBetween(todayAtMidnight, expirationDayAtMidnight);

        return daysUntilExpiration;
    }

    public String getCompleteSignatureAlgorithm() {
        // Example: algorithm "RSA" and strength 2048 give the default hash name followed by
        // "withRSA (2048)".
        return IcpmConstants.DEFAULT_HASH.name + "with" + algorithm + " (" + strength + ")";
    }

    @Override
    public String getStoreName() {
        // Store name that the persistence layer uses for these records.
        return "Keys";
    }

    @Override
    public void readRecord(RecordStream stream) {
        this.algorithm = stream.read(ALGORITHM).getText();
        // The integer column comes back as a Long and is narrowed to int, so a stored value
        // outside the int range would wrap.
        this.strength = (int) stream.read(STRENGTH).getInteger().longValue();
        this.privateKey = stream.read(PRIVATE_KEY).getBlob();
        this.publicKey = stream.read(PUBLIC_KEY).getBlob();
        this.salt = stream.read(SALT).getBlob();

        // Kept as a full long, unlike the other integer columns, which are narrowed to int.
        this.transactionId = stream.read(TRANSACTION_ID).getInteger();
        this.certificateId = (int) stream.read(CERTIFICATE_ID).getInteger().longValue();
        this.subjectCn = stream.read(SUBJECT_CN).getText();

        this.issuerCn = stream.read(ISSUER_CN).getText();
        // The nullable date columns are checked with hasNonNull first, so a stored null stays null
        // instead of being read as a number.
        this.notBefore = stream.hasNonNull(NOT_BEFORE) ? new Date(stream.read(NOT_BEFORE).getInteger().longValue()) : null;
        this.notAfter = stream.hasNonNull(NOT_AFTER) ? new Date(stream.read(NOT_AFTER).getInteger().longValue()) : null;
        // fromInt throws IllegalArgumentException for any stored number outside 0 to 8.
        this.status = stream.hasNonNull(STATUS) ? KeyStatus.fromInt(stream.read(STATUS).getInteger().intValue()) : null;

        this.csr = stream.read(CSR).getBlob();

        this.oldCertId = (int) stream.read(OLD_CERT_ID).getInteger().longValue();
        // Only exactly 1 yields true; 0 or any other stored number yields false.
        this.imported = stream.read(IMPORTED).getInteger().longValue() == 1L;

        // The stored number indexes CertificateHardwareType.values(), so it is a position in that
        // enum's declaration order. Reordering its constants remaps existing rows, and a number
        // past the end throws ArrayIndexOutOfBoundsException.
        this.hardwareType = stream.hasNonNull(HARDWARE_TYPE) ? CertificateHardwareType.values()[stream.read(HARDWARE_TYPE).getInteger().intValue()] : null;

        this.alias = stream.read(ALIAS).getText();
        this.serial = stream.read(SERIAL).getText();
        this.encoded = stream.read(ENCODED).getBlob();
    }

    @Override
    public void writeRecord(RecordStream stream, boolean validate) {
        // Columns are written in the same order readRecord reads them.
        stream.write(ALGORITHM, DbType.TEXT, algorithm);
        stream.write(STRENGTH, DbType.INTEGER, (long) strength);
        stream.write(PRIVATE_KEY, DbType.BLOB, privateKey);
        stream.write(PUBLIC_KEY, DbType.BLOB, publicKey);
        stream.write(SALT, DbType.BLOB, salt);

        stream.write(TRANSACTION_ID, DbType.INTEGER, transactionId);
        stream.write(CERTIFICATE_ID, DbType.INTEGER, (long) certificateId);
        stream.write(SUBJECT_CN, DbType.TEXT, subjectCn);

        stream.write(ISSUER_CN, DbType.TEXT, issuerCn);
        // A null date is written as null, which readRecord's hasNonNull check turns back into
        // null; otherwise getTime milliseconds are stored.
        stream.write(NOT_BEFORE, DbType.INTEGER, notBefore == null ? null : notBefore.getTime());
        stream.write(NOT_AFTER, DbType.INTEGER, notAfter == null ? null : notAfter.getTime());
        // Written through toInt, the inverse of the fromInt call in readRecord.
        stream.write(STATUS, DbType.INTEGER, (long) status.toInt());

        stream.write(CSR, DbType.BLOB, csr);

        stream.write(OLD_CERT_ID, DbType.INTEGER, (long) oldCertId);
        // Written as 1 or 0, matching the == 1L test in readRecord.
        stream.write(IMPORTED, DbType.INTEGER, (long) (imported ? 1 : 0));

        // The ordinal written here is the index readRecord uses into values().
        stream.write(HARDWARE_TYPE, DbType.INTEGER, (long) hardwareType.ordinal());

        stream.write(ALIAS, DbType.TEXT, alias);
        stream.write(SERIAL, DbType.TEXT, serial);
        stream.write(ENCODED, DbType.BLOB, encoded);
    }

    @Override
    public long getRowId() {
        return rowId;
    }

    @Override
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getSalt() {
        return salt;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public int getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(int certificateId) {
        this.certificateId = certificateId;
    }

    public String getSubjectCn() {
        return subjectCn;
    }

    public void setSubjectCn(String subjectCn) {
        this.subjectCn = subjectCn;
    }

    public String getIssuerCn() {
        return issuerCn;
    }

    public void setIssuerCn(String issuerCn) {
        this.issuerCn = issuerCn;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public KeyStatus getStatus() {
        return status;
    }

    public void setStatus(KeyStatus status) {
        this.status = status;
    }

    public byte[] getCsr() {
        return csr;
    }

    public void setCsr(byte[] csr) {
        this.csr = csr;
    }

    public int getOldCertId() {
        return oldCertId;
    }

    public void setOldCertId(int oldCertId) {
        this.oldCertId = oldCertId;
    }

    public boolean getImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public CertificateHardwareType getHardwareType() {
        return hardwareType;
    }

    /**
     * isA1, isA3 and isHsm each compare hardwareType against one CertificateHardwareType constant.
     */
    public boolean isA1() {
        return hardwareType.equals(CertificateHardwareType.A1);
    }

    public boolean isA3() {
        return hardwareType.equals(CertificateHardwareType.A3);
    }

    public boolean isHsm() {
        return hardwareType.equals(CertificateHardwareType.HSM);
    }

    public void setHardwareType(CertificateHardwareType hardwareType) {
        this.hardwareType = hardwareType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public void setEncoded(byte[] encoded) {
        this.encoded = encoded;
    }

    @Override
    public String toString() {
        return "KeyRecord [rowId=" + rowId + ", algorithm=" + algorithm + ", strength=" + strength + ", privateKey=" + Arrays.toString(privateKey) + ", publicKey=" + Arrays.toString(publicKey) + ", salt="
            + Arrays.toString(salt) + ", transactionId=" + transactionId + ", certificateId=" + certificateId + ", subjectCn=" + subjectCn + ", issuerCn=" + issuerCn + ", notBefore=" + notBefore + ", notAfter="
            + notAfter + ", status=" + status + ", csr=" + Arrays.toString(csr) + ", oldCertId=" + oldCertId + ", imported=" + imported + ", hardwareType=" + hardwareType + ", alias=" + alias + ", serial=" + serial
            + "]";
    }

    @Override
    public boolean equals(Object other) {
        boolean equals = false;

        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // KeyRecord.
        if (other != null && other.getClass() == getClass()) {
            final KeyRecord otherKey = (KeyRecord) other;

            // Compares every field, including rowId. Strings, dates and status go through
            // SafeUtils.equals, byte arrays through Arrays.equals, and hardwareType by identity.
            equals = rowId == otherKey.rowId
                && SafeUtils.equals(algorithm, otherKey.algorithm)
                && strength == otherKey.strength
                && Arrays.equals(privateKey, otherKey.privateKey)
                && Arrays.equals(publicKey, otherKey.publicKey)
                && Arrays.equals(salt, otherKey.salt)
                && transactionId == otherKey.transactionId
                && certificateId == otherKey.certificateId
                && SafeUtils.equals(subjectCn, otherKey.subjectCn)
                && SafeUtils.equals(issuerCn, otherKey.issuerCn)
                && SafeUtils.equals(notBefore, otherKey.notBefore)
                && SafeUtils.equals(notAfter, otherKey.notAfter)
                && SafeUtils.equals(status, otherKey.status)
                && Arrays.equals(csr, otherKey.csr)
                && oldCertId == otherKey.oldCertId
                && imported == otherKey.imported
                && hardwareType == otherKey.hardwareType
                && SafeUtils.equals(alias, otherKey.alias)
                && SafeUtils.equals(serial, otherKey.serial)
                && Arrays.equals(encoded, otherKey.encoded);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Starts from the low 32 bits of rowId XOR 0x1f; for example, rowId 5 gives 5 ^ 31 = 26.
        // Each later field is then mixed in by rotating right with NumberUtil and XORing that
        // field's hash, in the same order equals compares them. The rotation keeps the same value
        // in two different fields from cancelling out.
        int hashCode = (int) rowId ^ 0x1f;
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(algorithm));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (strength);
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (Arrays.hashCode(privateKey));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (Arrays.hashCode(publicKey));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (Arrays.hashCode(salt));
        hashCode = NumberUtil.rotateRight(hashCode);
        // The cast keeps only the low 32 bits of transactionId.
        hashCode = hashCode ^ ((int) transactionId);
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (certificateId);
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(subjectCn));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(issuerCn));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(notBefore));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(notAfter));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(status));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (Arrays.hashCode(csr));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (oldCertId);
        hashCode = NumberUtil.rotateRight(hashCode);
        // The flag contributes 1 or 0, the same values writeRecord stores.
        hashCode = hashCode ^ (imported ? 1 : 0);
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (hardwareType.ordinal());
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(alias));
        hashCode = NumberUtil.rotateRight(hashCode);
        hashCode = hashCode ^ (SafeUtils.hashCode(serial));
        hashCode = NumberUtil.rotateRight(hashCode);
        // The last field is XORed in without a following rotation.
        hashCode = hashCode ^ (Arrays.hashCode(encoded));

        return hashCode;
    }
}
