/*
 * Contract whose activate and checkLicense signal failure by KasperskyException, while isActive
 * and runSelfDefense answer with booleans.
 */
package br.com.jalvalor.icpm.mobile.kaspersky;

public interface KasperskyService {
    void loadSdk();

    boolean isActive();

    String generateFingerprint();

    void startServices();

    void activate() throws KasperskyException;

    void checkLicense() throws KasperskyException;

    boolean runSelfDefense();
}
