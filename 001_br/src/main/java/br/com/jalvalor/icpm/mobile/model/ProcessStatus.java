/*
 * Defines a closed set of process-status values. Each value is a static instance built from an int
 * ordinal and a string name that are passed to the EsecEnum superclass. The constructor is
 * private, so these static fields are the only instances this class creates, and callers can
 * compare them by reference. Ordinals run from 0 to 22 in the order of the ordinal constants, not
 * in the order the value fields are declared. forOrdinal looks a value up by number, and fromInt
 * reaches it through that method; forName looks a value up by its exact name.
 */
package br.com.jalvalor.icpm.mobile.model;

import br.com.jalvalor.icpm.common.EsecEnum;

/**
 * Information on the status of a process on the mobile ICPM Server.
 */
public final class ProcessStatus extends EsecEnum {
    // Ordinals.
    public static final int NOT_STARTED_ORDINAL = 0;
    public static final int STARTED_ORDINAL = 1;
    /**
     * Ordinals are contiguous from 0, so SYNCHRONIZING_1 and SYNCHRONIZING_2 take 2 and 3, ahead
     * of ACCEPTING at 4, even though their value fields are declared after ACCEPTED below.
     */
    public static final int SYNCHRONIZING_1_ORDINAL = 2;
    public static final int SYNCHRONIZING_2_ORDINAL = 3;
    public static final int ACCEPTING_ORDINAL = 4;
    public static final int ACCEPTED_ORDINAL = 5;
    public static final int IDENTIFYING_ORDINAL = 6;
    public static final int AUTHENTICATING_1_ORDINAL = 7;
    public static final int AUTHENTICATING_2_ORDINAL = 8;
    public static final int AUTHENTICATED_ORDINAL = 9;
    public static final int PRE_PROCESSING_ORDINAL = 10;
    public static final int PROCESSING_1_ORDINAL = 11;
    public static final int PROCESSING_2_ORDINAL = 12;
    public static final int PROCESSING_3_ORDINAL = 13;
    public static final int POST_PROCESSING_ORDINAL = 14;
    public static final int VERIFYING_ORDINAL = 15;
    public static final int VERIFIED_ORDINAL = 16;
    public static final int SENDING_RESULT_ORDINAL = 17;
    public static final int VALIDATING_ORDINAL = 18;
    public static final int VALIDATED_ORDINAL = 19;
    public static final int FINISHING_ORDINAL = 20;
    public static final int FINISHED_ORDINAL = 21;
    /**
     * DEAD has the highest ordinal, 22, and size is one more than that, so valid ordinals are 0 to
     * size - 1.
     */
    public static final int DEAD_ORDINAL = 22;
    // End of ordinals.

    public static final int size = 23;

    // Values.
    public static final ProcessStatus NOT_STARTED = new ProcessStatus(NOT_STARTED_ORDINAL, "NOT_STARTED");
    /**
     * Each value is bound to its own ordinal constant, so reordering these declarations does not
     * change any value's number or what toInt returns.
     */
    public static final ProcessStatus STARTED = new ProcessStatus(STARTED_ORDINAL, "STARTED");
    public static final ProcessStatus ACCEPTING = new ProcessStatus(ACCEPTING_ORDINAL, "ACCEPTING");
    public static final ProcessStatus ACCEPTED = new ProcessStatus(ACCEPTED_ORDINAL, "ACCEPTED");
    /**
     * SYNCHRONIZING_1 is declared after ACCEPTED, whose ordinal is 5, but it still gets ordinal 2,
     * so numeric order and declaration order differ here.
     */
    public static final ProcessStatus SYNCHRONIZING_1 = new ProcessStatus(SYNCHRONIZING_1_ORDINAL, "SYNCHRONIZING_1");
    public static final ProcessStatus SYNCHRONIZING_2 = new ProcessStatus(SYNCHRONIZING_2_ORDINAL, "SYNCHRONIZING_2");
    public static final ProcessStatus IDENTIFYING = new ProcessStatus(IDENTIFYING_ORDINAL, "IDENTIFYING");
    public static final ProcessStatus AUTHENTICATING_1 = new ProcessStatus(AUTHENTICATING_1_ORDINAL, "AUTHENTICATING_1");
    public static final ProcessStatus AUTHENTICATING_2 = new ProcessStatus(AUTHENTICATING_2_ORDINAL, "AUTHENTICATING_2");
    public static final ProcessStatus AUTHENTICATED = new ProcessStatus(AUTHENTICATED_ORDINAL, "AUTHENTICATED");
    public static final ProcessStatus PRE_PROCESSING = new ProcessStatus(PRE_PROCESSING_ORDINAL, "PRE_PROCESSING");
    public static final ProcessStatus PROCESSING_1 = new ProcessStatus(PROCESSING_1_ORDINAL, "PROCESSING_1");
    public static final ProcessStatus PROCESSING_2 = new ProcessStatus(PROCESSING_2_ORDINAL, "PROCESSING_2");
    public static final ProcessStatus PROCESSING_3 = new ProcessStatus(PROCESSING_3_ORDINAL, "PROCESSING_3");
    public static final ProcessStatus POST_PROCESSING = new ProcessStatus(POST_PROCESSING_ORDINAL, "POST_PROCESSING");
    public static final ProcessStatus VERIFYING = new ProcessStatus(VERIFYING_ORDINAL, "VERIFYING");
    public static final ProcessStatus VERIFIED = new ProcessStatus(VERIFIED_ORDINAL, "VERIFIED");
    public static final ProcessStatus SENDING_RESULT = new ProcessStatus(SENDING_RESULT_ORDINAL, "SENDING_RESULT");
    public static final ProcessStatus VALIDATING = new ProcessStatus(VALIDATING_ORDINAL, "VALIDATING");
    public static final ProcessStatus VALIDATED = new ProcessStatus(VALIDATED_ORDINAL, "VALIDATED");
    public static final ProcessStatus FINISHING = new ProcessStatus(FINISHING_ORDINAL, "FINISHING");
    public static final ProcessStatus FINISHED = new ProcessStatus(FINISHED_ORDINAL, "FINISHED");
    /**
     * A newly added value needs its own ordinal constant, an update to size, and a branch in both
     * forOrdinal and forName; without the branches, lookups for it throw IllegalArgumentException.
     */
    public static final ProcessStatus DEAD = new ProcessStatus(DEAD_ORDINAL, "DEAD");
    // End of values.

    /**
     * Private constructor.
     */
    private ProcessStatus(final int ordinal, final String name) {
        // Stores the pair in the superclass, where forName reads the inherited name field and
        // toInt and toString read the inherited ordinal field.
        super(ordinal, name);
    }

    /**
     * Returns the enumerated value for a particular ordinal ID.
     * 
     * @param ordinal Ordinal ID.
     * 
     * @return Enumerated value.
     * 
     * @throws IllegalArgumentException Thrown if no enumerated value has the ordinal ID provided.
     */
    public static ProcessStatus forOrdinal(final int ordinal) {
        // The switch matches on the compile-time ordinal constants, so case order is irrelevant;
        // for example, forOrdinal(4) lands on ACCEPTING_ORDINAL and returns ACCEPTING.
        ProcessStatus value;
        switch (ordinal) {
            // Forward.
            case NOT_STARTED_ORDINAL:
                value = NOT_STARTED;
                break;
            case STARTED_ORDINAL:
                value = STARTED;
                break;
            case ACCEPTING_ORDINAL:
                value = ACCEPTING;
                break;
            case ACCEPTED_ORDINAL:
                value = ACCEPTED;
                break;
            case SYNCHRONIZING_1_ORDINAL:
                value = SYNCHRONIZING_1;
                break;
            case SYNCHRONIZING_2_ORDINAL:
                value = SYNCHRONIZING_2;
                break;
            case IDENTIFYING_ORDINAL:
                value = IDENTIFYING;
                break;
            case AUTHENTICATING_1_ORDINAL:
                value = AUTHENTICATING_1;
                break;
            case AUTHENTICATING_2_ORDINAL:
                value = AUTHENTICATING_2;
                break;
            case AUTHENTICATED_ORDINAL:
                value = AUTHENTICATED;
                break;
            case PRE_PROCESSING_ORDINAL:
                value = PRE_PROCESSING;
                break;
            case PROCESSING_1_ORDINAL:
                value = PROCESSING_1;
                break;
            case PROCESSING_2_ORDINAL:
                value = PROCESSING_2;
                break;
            case PROCESSING_3_ORDINAL:
                value = PROCESSING_3;
                break;
            case POST_PROCESSING_ORDINAL:
                value = POST_PROCESSING;
                break;
            case VERIFYING_ORDINAL:
                value = VERIFYING;
                break;
            case VERIFIED_ORDINAL:
                value = VERIFIED;
                break;
            case SENDING_RESULT_ORDINAL:
                value = SENDING_RESULT;
                break;
            case VALIDATING_ORDINAL:
                value = VALIDATING;
                break;
            case VALIDATED_ORDINAL:
                value = VALIDATED;
                break;
            case FINISHING_ORDINAL:
                value = FINISHING;
                break;
            case FINISHED_ORDINAL:
                value = FINISHED;
                break;
            case DEAD_ORDINAL:
                value = DEAD;
                break;
            // End of forward.
            default:
                // Negative numbers and anything from 23 upward end up here; for example,
                // forOrdinal(23) throws with the message "Unknown ordinal: 23".
                throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
        }
        // value is definitely assigned at this point, because every case that does not throw sets
        // it before break.
        return value;
    }

    /**
     * Returns the enumerated value with a particular name.
     * 
     * @param name Enumerated value name.
     * 
     * @return Enumerated value.
     * 
     * @throws IllegalArgumentException Thrown if no enumerated value has the name provided.
     */
    public static ProcessStatus forName(final String name) {
        // Matching uses String.equals, so it is exact and case-sensitive, and "started" throws. A
        // null name throws NullPointerException at the first equals call rather than
        // IllegalArgumentException.
        ProcessStatus value;
        // Forward.
        if (name.equals(NOT_STARTED.name)) {
            value = NOT_STARTED;
        } else if (name.equals(STARTED.name)) {
            // Each branch compares against the name stored in the static value itself, so the
            // accepted strings are exactly the names given to the constructor, such as "STARTED".
            value = STARTED;
        } else if (name.equals(SYNCHRONIZING_1.name)) {
            value = SYNCHRONIZING_1;
        } else if (name.equals(SYNCHRONIZING_2.name)) {
            value = SYNCHRONIZING_2;
        } else if (name.equals(ACCEPTING.name)) {
            value = ACCEPTING;
        } else if (name.equals(ACCEPTED.name)) {
            value = ACCEPTED;
        } else if (name.equals(IDENTIFYING.name)) {
            value = IDENTIFYING;
        } else if (name.equals(AUTHENTICATING_1.name)) {
            value = AUTHENTICATING_1;
        } else if (name.equals(AUTHENTICATING_2.name)) {
            value = AUTHENTICATING_2;
        } else if (name.equals(AUTHENTICATED.name)) {
            value = AUTHENTICATED;
        } else if (name.equals(PRE_PROCESSING.name)) {
            value = PRE_PROCESSING;
        } else if (name.equals(PROCESSING_1.name)) {
            value = PROCESSING_1;
        } else if (name.equals(PROCESSING_2.name)) {
            value = PROCESSING_2;
        } else if (name.equals(PROCESSING_3.name)) {
            value = PROCESSING_3;
        } else if (name.equals(POST_PROCESSING.name)) {
            value = POST_PROCESSING;
        } else if (name.equals(VERIFYING.name)) {
            value = VERIFYING;
        } else if (name.equals(VERIFIED.name)) {
            value = VERIFIED;
        } else if (name.equals(SENDING_RESULT.name)) {
            value = SENDING_RESULT;
        } else if (name.equals(VALIDATING.name)) {
            value = VALIDATING;
        } else if (name.equals(VALIDATED.name)) {
            value = VALIDATED;
        } else if (name.equals(FINISHING.name)) {
            value = FINISHING;
        } else if (name.equals(FINISHED.name)) {
            value = FINISHED;
        } else if (name.equals(DEAD.name)) {
            // DEAD is the 23rd and last comparison, so an unrecognised name is checked against
            // every value before the exception is thrown.
            value = DEAD;
        // End of forward.
        } else {
            // An empty string, a name padded with whitespace, or any text that does not exactly
            // match one of the 23 names ends up here.
            throw new IllegalArgumentException("Unknown name: " + name);
        }
        return value;
    }

    /**
     * @see #fromInt
     */
    public int toInt() {
        // Returns the inherited ordinal, the same number forOrdinal accepts, so fromInt(x.toInt())
        // returns x for every value, for example 9 for AUTHENTICATED.
        return ordinal;
    }

    /**
     * @see #toInt
     */
    public static ProcessStatus fromInt(final int value) {
        // Delegates to forOrdinal, so both entry points share one mapping and throw the same
        // IllegalArgumentException for numbers outside 0 to 22.
        return forOrdinal(value);
    }

    /**
     * @see java.lang.Object#toString
     */
    @Override
    public String toString() {
        // For STARTED this produces "ProcessStatus [ordinal = 1, name = STARTED]", showing both
        // the numeric and textual identity used by the two lookups.
        return "ProcessStatus [ordinal = " + ordinal + ", name = " + name + "]";
    }

}
