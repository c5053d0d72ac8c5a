/*
 * Builds one message per entry in FACTORIES, each a function of the protocol version, and checks
 * encoding and decoding. everyMessageRoundTripsSigned runs the entries for versions 7 and 8.
 * Messages not built as the version 7 class are skipped under version 7, and its types past 43
 * must fail to encode. The rest are signed with the key made once in generateKey, decoded,
 * compared by toString and re-encoded byte for byte, and a flipped body byte must fail validation.
 * The last two tests reuse entry 27 unsigned and truncated.
 */
package br.com.jalvalor.icpm.messages.factories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeysGenerator;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageEncodeEnumException;
import br.com.jalvalor.icpm.messages.entities.IcpmMessage;
import br.com.jalvalor.icpm.messages.entities.body.SignatureResponseBody;
import br.com.jalvalor.icpm.messages.entities.body.TemplateRequestBody;
import br.com.jalvalor.icpm.messages.entities.body.basic.AsymmetricCipher;
import br.com.jalvalor.icpm.messages.entities.body.basic.BatchSignatureRequestDetail;
import br.com.jalvalor.icpm.messages.entities.body.basic.DataType;
import br.com.jalvalor.icpm.messages.entities.body.basic.FaultCode;
import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.messages.entities.body.basic.RevocationMode;
import br.com.jalvalor.icpm.messages.entities.header.MobileHeader;
import br.com.jalvalor.icpm.messages.entities.header.basic.AdditionalService;
import br.com.jalvalor.icpm.messages.entities.header.basic.AuthAlgorithm;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;

import esec.security.KeyPair;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.function.IntFunction;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every message the factories build, in versions 7 and 8, signed with an ECDSA key, goes to bytes
 * and back unchanged.
 */
public class MessageFactoriesTest {

    /**
     * Sample arguments reused by the factory calls. B is byte data ending in 0xFF. P holds a text,
     * numbers of three sizes and a Boolean. S lists two services, T is a timestamp string and D is
     * a RAW data type.
     */
    private static final byte[] B = {1, 2, 3, (byte) 0xFF};
    private static final Object[] P = {"Fulano de Tal", 7, 300, 70000, Boolean.TRUE};
    private static final int[] S = {AdditionalService.OFFLINE_SIGNATURE, AdditionalService.KASPERSKY};
    private static final String T = "1893456000000";
    private static final DataType D = new DataType(DataType.RAW);

    private static final MessageCodec codec = new MessageCodec();
    private static final SecureRandom random = new SecureRandom();
    /**
     * Generated once for the class and reused by every test, so each signature and check uses the
     * same pair.
     */
    private static KeyPair keys;

    @BeforeClass
    public static void generateKey() {
        keys = new EccKeysGenerator(random).generateKeyPair(new EccKeyParameters(EccKeyParameters.MESSAGES_CURVE));
    }

    /**
     * Fixed calendar with day of month d, so certificate validity fields are the same on each run.
     */
    private static Calendar day(int d) {
        return new GregorianCalendar(2024, Calendar.MARCH, d, 10, 30, 15);
    }

    /**
     * Some factories appear twice, once with optional fields null: the RSA certificate without key
     * bytes, HsmPin without parameters and a minimal signature request. Positions matter because
     * later tests use entry 27, the full signature request.
     */
    @SuppressWarnings("unchecked")
    private static final IntFunction<Message>[] FACTORIES = new IntFunction[] {
        v -> new AckResponseMessageFactory().getMessage(v, 1, 42L, T),
        v -> new ActivateServiceRequestMessageFactory().getMessage(v, 1, AdditionalService.KASPERSKY, T),
        v -> new AuthorizeAndImportRequestMessageFactory().getMessage(v, 1, 42L, B, B, 3, P, D, AuthAlgorithm.ECDSA, T),
        v -> new AuthorizeAndImportResponseMessageFactory().getMessage(v, 1, 42L, B, T),
        v -> new AuthorizeRequestMessageFactory().getMessage(v, 1, 42L, B, 5, 3, P, D, T),
        v -> new AutoRegistrationResponseMessageFactory().getMessage(v, 1, 42L, 99L, "my phone", 5, S, T),
        v -> {
            // Two batch details with different flags, and the second has no data type, so the
            // batch list covers both shapes.
            Vector datas = new Vector();
            datas.addElement(new BatchSignatureRequestDetail(11L, false, B, 3, P, D));
            datas.addElement(new BatchSignatureRequestDetail(12L, true, B, 0, new Object[] {"x"}, null));
            return new BatchSignatureRequestMessageFactory().getMessage(v, 1, B, 42L, true, false, true, S, 150, "ap", 5, 3, P, datas, T);
        },
        v -> new CertificateIssuedRequestMessageFactory().getMessage(v, 1, 42L, 5, "CN=Subject", "CN=Issuer", "0A1B", day(1), day(2), AsymmetricCipher.ECC256, B, T),
        v -> new CertificateIssuedRequestMessageFactory().getMessage(v, 1, 42L, 5, "CN=Subject", "CN=Issuer", "0A1B", day(1), day(2), AsymmetricCipher.RSA2048, null, T),
        v -> new CertificateRenewedRequestMessageFactory().getMessage(v, 1, 42L, 5, "CN=Subject", "CN=Issuer", "0A1B", day(1), day(2), 4, T),
        v -> new ConfirmRevocationResponseMessageFactory().getMessage(v, 1, 42L, RevocationMode.RA_REVOCATION, 5, T),
        v -> new EmptyRequestMessageFactory().getMessage(v, 1, true, B, S, T),
        v -> new FaultResponseMessageFactory().getMessage(v, 1, 42L, 5, FaultCode.USER_CANCELED, T),
        v -> new GenerateAndRegisterRequestMessageFactory().getMessage(v, 1, 42L, "1234", B, Platform.ANDROID, "15", "old", "pw", S, T),
        v -> new HandshakeRequestMessageFactory().getMessage(v, 1, B, "hello", T),
        v -> new HsmPinRequestMessageFactory().getMessage(v, 1, 42L, "ap", 3, P, T),
        v -> new HsmPinRequestMessageFactory().getMessage(v, 1, 42L, "ap", 3, null, T),
        v -> new ImportAndRegisterRequestMessageFactory().getMessage(v, 1, 42L, true, B, B, Platform.ANDROID, "15", "old", "pw", S, T),
        v -> new ImportPrivateKeyRequestMessageFactory().getMessage(v, 1, 42L, B, B, 3, P, AuthAlgorithm.ECDSA, T),
        v -> new ImportPrivateKeyResponseMessageFactory().getMessage(v, 1, 42L, B, T),
        v -> new PendingGenerateAndRegisterResponseMessageFactory().getMessage(v, 1, 42L, AsymmetricCipher.ECC256, "subject", "issuer", S, T),
        v -> new PendingImportAndRegisterResponseMessageFactory().getMessage(v, 1, 42L, B, S, T),
        v -> new PopMessageByCodeAndRegisterRequestMessageFactory().getMessage(v, 1, 42L, "qr", Platform.ANDROID, "15", "old", "pw", T),
        v -> new PublicKeyRequestMessageFactory().getMessage(v, 1, 42L, AsymmetricCipher.ECC256, "subject", "issuer", S, T),
        v -> new RegistrationResponseMessageFactory().getMessage(v, 1, B, 99L, T),
        v -> new RenewCertificateRequestMessageFactory().getMessage(v, 1, 42L, 5, T),
        v -> new RevocationResponseMessageFactory().getMessage(v, 1, 42L, B, 5, 3, P, T),
        v -> new SignatureRequestMessageFactory().getMessage(v, 1, 42L, true, false, true, 150, false, "ap", B, 5, 3, P, B, S, D, T),
        v -> new SignatureRequestMessageFactory().getMessage(v, 1, 42L, false, false, false, 0, true, null, B, 5, 0, new Object[] {"x"}, null, null, null, T),
        v -> new TemplateResponseMessageFactory().getMessage(v, 1, 3, "DOCUMENTO \\x0 DE \\x1", T),
        v -> new TemplateResponseMessageFactory().getMessage(v, 1, 4, "Assinatura de {\\x0}: ação", T),
        v -> new TransferKeyRequestMessageFactory().getMessage(v, 1, B, T),
        // Bodies only the app sends, under the mobile header.
        v -> new IcpmMessage(new MobileHeader(8, 6, 0, 42L, 99L, null), new SignatureResponseBody(0, B)),
        v -> new IcpmMessage(new MobileHeader(8, 7, 0, 3L, 99L, null), new TemplateRequestBody(3)),
    };

    @Test
    public void everyMessageRoundTripsSigned() throws Exception {
        for (int version = 7; version <= 8; version++) {
            for (int i = 0; i < FACTORIES.length; i++) {
                Message message = FACTORIES[i].apply(version);
                // Under version 7, only messages built as the version 7 IcpmMessage class are
                // checked; every other entry is skipped.
                if (version == 7 && !(message instanceof br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage)) {
                    continue;
                }
                String name = "v" + version + " #" + i + " " + message.getBody().getClass().getSimpleName();
                if (version == 7 && message.getHeader().getType().getValue() > 43) {
                    // The version 7 type list ends at 43, so these version 7 creators build
                    // messages that cannot be encoded.
                    try {
                        // fail is reached only if encode returns, and its AssertionError passes
                        // through the MessageEncodeEnumException catch.
                        codec.encode(message, null, keys.getPrivate(), random);
                        fail(name);
                    } catch (MessageEncodeEnumException expected) {
                    }
                    continue;
                }
                // Signs with the generated private key. The version 8 branch checks with the
                // matching public key in decode.
                byte[] bytes = codec.encode(message, null, keys.getPrivate(), random);

                Message decoded;
                if (version == 8) {
                    decoded = codec.decode(bytes, null, keys.getPublic());
                } else {
                    // MessageCodec.decode reads the version 8 header, so the version 7 envelope is
                    // read by its own class; the codec then checks and decodes the body.
                    decoded = new br.com.jalvalor.icpm.messages.entities.v7.IcpmMessage();
                    decoded.decode(new UperInputStream(bytes));
                    assertTrue(name, codec.validate(decoded, keys.getPublic()));
                    codec.decodeBody(decoded);
                }
                // The version comes from the decoded header, so the right envelope class must have
                // been read.
                assertEquals(name, version, decoded.getHeader().getVersion().getValue());
                assertEquals(name, message.toString(), decoded.toString());
                // encodeBody rebuilds the body bytes from the decoded body, and the one-argument
                // encode must then reproduce the signed bytes exactly.
                codec.encodeBody(decoded);
                assertArrayEquals(name, bytes, codec.encode(decoded));

                // A changed body byte fails the signature check.
                byte[] body = decoded.getBodyBytes();
                // An empty body has no byte to flip, so the tamper check is skipped for it.
                if (body.length > 0) {
                    // Flips a bit in the array returned by getBodyBytes, so validate must see the
                    // change and reject the signature.
                    body[0] ^= 0x01;
                    assertFalse(name, codec.validate(decoded, keys.getPublic()));
                }
            }
        }
    }

    @Test
    public void anUnauthenticatedMessageKeepsItsBody() throws Exception {
        // Entry 27 is encoded and decoded with null keys on both sides, and the body must still
        // come back whole.
        Message message = FACTORIES[27].apply(8);
        Message decoded = codec.decode(codec.encode(message, null, null, random), null, null);
        assertEquals(message.toString(), decoded.toString());
    }

    /**
     * The timeout fails the test if decoding some prefix never returns.
     */
    @Test(timeout = 10000)
    public void truncatedMessageFailsToDecode() throws Exception {
        byte[] bytes = codec.encode(FACTORIES[27].apply(8), null, keys.getPrivate(), random);
        // Tries every strict prefix, from 0 bytes to one byte short. Each must throw a
        // RuntimeException, and fail's AssertionError is not one, so a prefix that decodes fails
        // the test.
        for (int n = 0; n < bytes.length; n++) {
            byte[] truncated = new byte[n];
            System.arraycopy(bytes, 0, truncated, 0, n);
            try {
                codec.decode(truncated, null, keys.getPublic());
                fail("decoded " + n + " of " + bytes.length + " bytes");
            } catch (RuntimeException expected) {
            }
        }
    }
}
