package br.com.jalvalor.icpm.mobile.communication;

import br.com.jalvalor.icpm.android.log.LogFactoryAndroid;
import br.com.jalvalor.icpm.android.persistence.StoreFactoryAndroid;
import br.com.jalvalor.icpm.android.random.SeedFactoryAndroid;
import br.com.jalvalor.icpm.crypto.IcpmCertificate;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeyParameters;
import br.com.jalvalor.icpm.crypto.factories.generator.key.EccKeysGenerator;
import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.util.MessageCodec;
import br.com.jalvalor.icpm.mobile.application.ApplicationHelper;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.ServerRecord;
import br.com.jalvalor.icpm.mobile.platform.LogFactory;
import br.com.jalvalor.icpm.mobile.platform.SeedFactory;
import br.com.jalvalor.icpm.mobile.platform.StoreFactory;

import esec.security.KeyPair;
import esec.security.PrivateKey;
import esec.util.ResourceBundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.SecureRandom;

/**
 * The mobile core registered on CDI as IcpmApplicationAndroid registers it (Robolectric's SQLite
 * behind the store), and the server side the tests play: keys, certificates and signed messages.
 */
final class CoreTestSupport {

    static final SecureRandom RANDOM = new SecureRandom();

    static final String MCC_URI = "https://127.0.0.1:1";

    private CoreTestSupport() {
    }

    /** The registrations of IcpmApplicationAndroid.registerOnCdi that the core needs, texts loaded. */
    static void registerCore() throws Exception {
        ResourceBundle.init("en");
        CDI.register(StoreFactory.class, StoreFactoryAndroid.class);
        CDI.register(SeedFactory.class, SeedFactoryAndroid.class);
        CDI.register(LogFactory.class, LogFactoryAndroid.class);
        ApplicationHelper.registerOnCdi();
    }

    /** Drops every registration and instance, so the next test starts from an empty CDI. */
    static void reset() {
        CDI.endAll();
        CDI.setEnding(false);
    }

    static KeyPair newKeys() {
        return new EccKeysGenerator(RANDOM).generateKeyPair(new EccKeyParameters(EccKeyParameters.MESSAGES_CURVE));
    }

    /** A certificate for subjectKeys, issued by issuerKey as server issuerId's certificate 1. */
    static IcpmCertificate certificate(int subjectId, KeyPair subjectKeys, int issuerId, PrivateKey issuerKey) throws Exception {
        IcpmCertificate certificate = new IcpmCertificate(1, subjectId, "Server " + subjectId, MCC_URI, "sms:0", subjectKeys.getPublic());
        certificate.issue(issuerId, 1, issuerKey, RANDOM);
        return certificate;
    }

    /** Stores a server the way ApplicationHelper stores the MCC's certificate. */
    static ServerRecord saveServer(IcpmCertificate certificate) {
        ServerRecord record = new ServerRecord();
        record.setServerId(certificate.getSubjectId());
        record.setName(certificate.getCommonName());
        record.setHttpUri(certificate.getHttpUri());
        record.setSmsUri(certificate.getSmsUri());
        record.setCertificateId(certificate.getSerial());
        record.setCertificate(certificate.encode());
        record.setActive(true);
        CDI.inject(RecordManager.class).save(record);
        return record;
    }

    /** A server message as the server sends it: body encoded, authenticated with key, encoded. */
    static byte[] signed(Message message, PrivateKey key) throws Exception {
        MessageCodec codec = new MessageCodec();
        codec.encodeBody(message);
        codec.authenticate(message, key, RANDOM);
        return codec.encode(message);
    }

    /** An object of the given interface whose calls all go to handler. */
    static <T> T fake(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
