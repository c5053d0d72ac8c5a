package br.com.jalvalor.icpm.mobile.model;

public enum CertificateHardwareType {
    /** A1 certificates are stored in the device. */
    A1,
    /** A3 certificates are stored in a token. */
    A3,
    /** Certificates kept in an HSM. */
    HSM
}
