/*
 * Generates EC key pairs on a named curve with Bouncy Castle and wraps them in the library's ECDSA
 * key types inside an esec KeyPair. The curve name from EccKeyParameters is resolved to domain
 * parameters that keep the curve OID. The shared SecureRandom drives key generation. Symmetric key
 * generation is not supported.
 */
package br.com.jalvalor.icpm.crypto.factories.generator.key;

import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPrivateKey;
import br.com.jalvalor.icpm.crypto.ecdsa.EsecECDSAPublicKey;
import java.security.SecureRandom;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import esec.security.Key;
import esec.security.KeyPair;

public class EccKeysGenerator implements KeysGenerator {
    private SecureRandom random;

    public EccKeysGenerator(SecureRandom rng) {
        this.random = rng;
    }

    public KeyPair generateKeyPair(KeyParameters kp) {
        // Any other KeyParameters type fails here with ClassCastException.
        EccKeyParameters eccKp = (EccKeyParameters)kp;
        // An unknown curve name makes this lookup return null, so the next line throws
        // NullPointerException.
        X9ECParameters curveParams = ECNamedCurveTable.getByName(eccKp.getCurveName());
        // Rebuilt as named domain parameters so the generated keys carry the curve's OID along
        // with its curve, base point, order, cofactor and seed.
        ECNamedDomainParameters domainParams = new ECNamedDomainParameters(ECNamedCurveTable.getOID(eccKp.getCurveName()), curveParams.getCurve(), curveParams.getG(), curveParams.getN(), curveParams.getH(), curveParams.getSeed());
        ECKeyGenerationParameters eckgp = new ECKeyGenerationParameters(domainParams, this.random);
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(eckgp);
        AsymmetricCipherKeyPair keyPair = gen.generateKeyPair();
        EsecECDSAPublicKey publicKey = new EsecECDSAPublicKey((ECPublicKeyParameters)keyPair.getPublic());
        EsecECDSAPrivateKey privateKey = new EsecECDSAPrivateKey((ECPrivateKeyParameters)keyPair.getPrivate());
        return new esec.security.KeyPair(publicKey, privateKey);
    }

    public esec.security.Key generateKey(int key_bit_length) {
        throw new IllegalStateException("ECDSA doesn't have symmetric keys");
    }
}
