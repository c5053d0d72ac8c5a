/*
 * Computes and checks HMAC-SHA256 tags over a padded message, using the key's encoded bytes as the
 * HMAC key.
 */
package br.com.jalvalor.icpm.crypto.factories.engines;

import br.com.jalvalor.icpm.crypto.CryptoHelper;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import esec.security.GeneralSecurityException;
import esec.security.Key;
import esec.util.Arrays;

public class HmacAuthenticationEngine implements AuthenticationEngine {
    public HmacAuthenticationEngine() {
    }

    public byte[] authenticate(byte[] msg, Key k) throws GeneralSecurityException {
        // validate goes through this same method, so the message gets the same rpad treatment on
        // both sides.
        msg = CryptoHelper.rpad(msg);
        byte[] keyAuth = k.getEncoded();
        // Sized from the key length; keys from HmacKeyGenerator are 32 bytes, which matches the
        // 32-byte SHA-256 output that doFinal writes.
        byte[] res = new byte[keyAuth.length];
        Mac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(keyAuth));
        mac.update(msg, 0, msg.length);
        mac.doFinal(res, 0);
        return res;
    }

    public boolean validate(byte[] msg, byte[] mac, Key k) throws GeneralSecurityException {
        return Arrays.equals(mac, this.authenticate(msg, k));
    }
}
