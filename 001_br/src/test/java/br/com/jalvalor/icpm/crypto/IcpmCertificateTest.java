/*
 * Issues an IcpmCertificate for a subject key, signed with an issuer key, and checks that encoding
 * and decoding keep every field and the signature. verify succeeds only with the issuer's public
 * key, not the subject's. Changing one byte of the encoded common name, or the subject id after
 * decoding, must make verification fail.
 */
package br.com.jalvalor.icpm.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import java.security.SecureRandom;
import org.junit.Test;

import esec.security.KeyPair;

public class IcpmCertificateTest {

    @Test
    public void issuedCertificateSurvivesEncodingAndAChangedOneIsRefused() throws Exception {
        SecureRandom random = new SecureRandom();
        KeyPair issuer = ECIESUtil.generateTemporaryKeyPair(random, EccKeyParameters.MESSAGES_CURVE);
        KeyPair subject = ECIESUtil.generateTemporaryKeyPair(random, EccKeyParameters.MESSAGES_CURVE);
        IcpmCertificate certificate = new IcpmCertificate(7, 42, "Servidor MCC", "https://127.0.0.1:8443", "sms:5511", subject.getPublic());
        // The 3 passed here is the value later read back by getIssuerCertSerial.
        certificate.issue(1, 3, issuer.getPrivate(), random);

        byte[] encoded = certificate.encode();
        IcpmCertificate decoded = IcpmCertificate.decode(encoded);
        assertEquals(certificate, decoded);
        assertEquals(subject.getPublic(), decoded.getPublicKey());
        assertEquals(3, decoded.getIssuerCertSerial());
        assertTrue(decoded.verify(issuer.getPublic()));
        assertFalse(decoded.verify(subject.getPublic()));

        // One letter of the common name changed in the encoding.
        String text = new String(encoded, "ISO-8859-1");
        byte[] changed = encoded.clone();
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of "MCC" in the
        // encoding, and its 'M' is replaced.
        changed[text.indexOf("MCC")] = 'N';
        assertFalse(IcpmCertificate.decode(changed).verify(issuer.getPublic()));

        // A field changed on the decoded object also fails verify, so the signature covers the
        // subject id.
        decoded.setSubjectId(43);
        assertFalse(decoded.verify(issuer.getPublic()));
    }
}
