/*
 * Generates RSA and ECDSA key pairs through AlgorithmHandler and asks each handler's CSR generator
 * for a certification request. check then parses the request with BouncyCastle and verifies its
 * DER encoding, subject name, public key and signature.
 */
package esec.security.csr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.jalvalor.icpm.crypto.factories.AlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.IAlgorithmHandler;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.KeyParametersFactory;
import br.com.jalvalor.icpm.crypto.factories.generator.key.RsaKeyParameters;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import esec.security.KeyPair;

public class CsrGeneratorTest {

    @Test
    public void rsaRequestParsesAndVerifies() throws Exception {
        // A 1024-bit RSA key, verified as SHA256withRSA.
        check("RSA", new RsaKeyParameters(1024), "SHA256withRSA", "RSA");
    }

    @Test
    public void ecdsaRequestParsesAndVerifies() throws Exception {
        // Uses the factory's ECDSA parameters. The JCA key type for these keys is "EC".
        check("ECDSA", KeyParametersFactory.getIcpBrEcdsaKeyParameters(), "SHA256withECDSA", "EC");
    }

    private static void check(String algorithm, KeyParameters parameters, String signatureName, String keyName) throws Exception {
        SecureRandom random = new SecureRandom();
        IAlgorithmHandler handler = AlgorithmHandler.of(algorithm);
        KeyPair pair = handler.getKeysGenerator(random).generateKeyPair(parameters);
        byte[] csr = handler.getCsrGenerator(random).getCertificationRequest("Maria da Silva", pair.getPublic(), pair.getPrivate());

        CertificationRequest request = CertificationRequest.getInstance(ASN1Primitive.fromByteArray(csr));
        // Encoding the parsed request as DER again must give the same bytes, so the generator
        // already produced DER.
        assertArrayEquals("DER", csr, request.getEncoded(ASN1Encoding.DER));
        assertEquals(new X500Name("CN=Maria da Silva"), request.getCertificationRequestInfo().getSubject());
        // The request's SubjectPublicKeyInfo must equal the key's own encoding. That same encoding
        // serves as the X509EncodedKeySpec input below.
        assertArrayEquals(pair.getPublic().getEncoded(), request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded());

        BouncyCastleProvider bc = new BouncyCastleProvider();
        Signature signature = Signature.getInstance(signatureName, bc);
        signature.initVerify(KeyFactory.getInstance(keyName, bc).generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded())));
        // The signature covers only the DER of the request info. The octets of the signature bit
        // string are the raw signature that gets checked.
        signature.update(request.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER));
        assertTrue(signature.verify(request.getSignature().getOctets()));
    }
}
