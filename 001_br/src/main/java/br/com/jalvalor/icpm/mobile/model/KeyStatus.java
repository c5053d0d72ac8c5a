/*
 * Defines the nine key lifecycle states as fixed instances of an EsecEnum subclass, each carrying
 * an int ordinal and a name. The private constructor keeps the set closed, so forOrdinal and
 * forName return one of the shared constants or throw, and states can be compared by identity.
 * toInt and fromInt are the pair KeyRecord uses to store a status as an integer column and rebuild
 * it.
 */
package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.common.EsecEnum;

public final class KeyStatus extends EsecEnum {
    /**
     * Equals the number of states, ordinals 0 to 8. A new state needs this count, an ordinal
     * constant, an instance and cases in forOrdinal and forName, all changed together.
     */
    public static final int size = 9;

    /**
     * These numbers are what KeyRecord writes to the database, so renumbering one changes the
     * meaning of rows already stored.
     */
    public static final int TO_BE_GENERATED_ORDINAL = 0;
    public static final int HALF_GENERATED_ORDINAL = 1;
    public static final int CERTIFICATE_GENERATED_ORDINAL = 2;
    public static final int CERTIFICATE_INVALID_ORDINAL = 3;
    public static final int CERTIFICATE_VALID_ORDINAL = 4;
    public static final int CERTIFICATE_TO_BE_REVOKED_ORDINAL = 5;
    public static final int CERTIFICATE_REVOKED_ORDINAL = 6;
    public static final int CERTIFICATE_EXPIRED_ORDINAL = 7;
    public static final int HALF_IMPORTED_ORDINAL = 8;

    public static final KeyStatus TO_BE_GENERATED = new KeyStatus(TO_BE_GENERATED_ORDINAL, "TO_BE_GENERATED");
    public static final KeyStatus HALF_GENERATED = new KeyStatus(HALF_GENERATED_ORDINAL, "HALF_GENERATED");
    public static final KeyStatus CERTIFICATE_GENERATED = new KeyStatus(CERTIFICATE_GENERATED_ORDINAL, "CERTIFICATE_GENERATED");
    public static final KeyStatus CERTIFICATE_INVALID = new KeyStatus(CERTIFICATE_INVALID_ORDINAL, "CERTIFICATE_INVALID");
    public static final KeyStatus CERTIFICATE_VALID = new KeyStatus(CERTIFICATE_VALID_ORDINAL, "CERTIFICATE_VALID");
    public static final KeyStatus CERTIFICATE_TO_BE_REVOKED = new KeyStatus(CERTIFICATE_TO_BE_REVOKED_ORDINAL, "CERTIFICATE_TO_BE_REVOKED");
    public static final KeyStatus CERTIFICATE_REVOKED = new KeyStatus(CERTIFICATE_REVOKED_ORDINAL, "CERTIFICATE_REVOKED");
    public static final KeyStatus CERTIFICATE_EXPIRED = new KeyStatus(CERTIFICATE_EXPIRED_ORDINAL, "CERTIFICATE_EXPIRED");
    public static final KeyStatus HALF_IMPORTED = new KeyStatus(HALF_IMPORTED_ORDINAL, "HALF_IMPORTED");

    private KeyStatus(int ordinal, String name) {
        super(ordinal, name);
    }

    /**
     * Maps an ordinal to its shared instance; for example, 8 gives HALF_IMPORTED, while 9 or -1
     * hits the default branch and throws IllegalArgumentException naming the ordinal.
     */
    public static KeyStatus forOrdinal(int ordinal) {
        KeyStatus value;

        switch (ordinal) {
        case TO_BE_GENERATED_ORDINAL:
            value = TO_BE_GENERATED;
            break;

        case HALF_GENERATED_ORDINAL:
            value = HALF_GENERATED;
            break;

        case CERTIFICATE_GENERATED_ORDINAL:
            value = CERTIFICATE_GENERATED;
            break;

        case CERTIFICATE_INVALID_ORDINAL:
            value = CERTIFICATE_INVALID;
            break;

        case CERTIFICATE_VALID_ORDINAL:
            value = CERTIFICATE_VALID;
            break;

        case CERTIFICATE_TO_BE_REVOKED_ORDINAL:
            value = CERTIFICATE_TO_BE_REVOKED;
            break;

        case CERTIFICATE_REVOKED_ORDINAL:
            value = CERTIFICATE_REVOKED;
            break;

        case CERTIFICATE_EXPIRED_ORDINAL:
            value = CERTIFICATE_EXPIRED;
            break;
            
        case HALF_IMPORTED_ORDINAL:
            value = HALF_IMPORTED;
            break;

        default:
            throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
        }

        return value;
    }

    /**
     * Matches with case-sensitive String.equals against each constant's name, so
     * "certificate_valid" throws IllegalArgumentException, and a null name throws
     * NullPointerException from name.equals.
     */
    public static KeyStatus forName(String name) {
        KeyStatus value;

        if (name.equals(TO_BE_GENERATED.name)) {
            value = TO_BE_GENERATED;
        } else if (name.equals(HALF_GENERATED.name)) {
            value = HALF_GENERATED;
        } else if (name.equals(CERTIFICATE_GENERATED.name)) {
            value = CERTIFICATE_GENERATED;
        } else if (name.equals(CERTIFICATE_INVALID.name)) {
            value = CERTIFICATE_INVALID;
        } else if (name.equals(CERTIFICATE_VALID.name)) {
            value = CERTIFICATE_VALID;
        } else if (name.equals(CERTIFICATE_TO_BE_REVOKED.name)) {
            value = CERTIFICATE_TO_BE_REVOKED;
        } else if (name.equals(CERTIFICATE_REVOKED.name)) {
            value = CERTIFICATE_REVOKED;
        } else if (name.equals(CERTIFICATE_EXPIRED.name)) {
            value = CERTIFICATE_EXPIRED;
        } else if (name.equals(HALF_IMPORTED.name)) {
            value = HALF_IMPORTED;
        } else {
            throw new IllegalArgumentException("Unknown name: " + name);
        }

        return value;
    }

    /**
     * Returns the ordinal that KeyRecord.writeRecord stores in the status column.
     */
    public int toInt() {
        return ordinal;
    }

    /**
     * Delegates to forOrdinal and throws the same IllegalArgumentException for unknown values.
     */
    public static KeyStatus fromInt(int value) {
        return forOrdinal(value);
    }

    @Override
    public String toString() {
        // Example output: "KeyStatus [ordinal = 4, name = CERTIFICATE_VALID]".
        return "KeyStatus [ordinal = " + ordinal + ", name = " + name + "]";
    }
}
