/*
 * Checks the app's SQLite record store for KeyRecord end to end. setUp binds StoreFactory to the
 * Android factory, registers the application's beans and injects the RecordManager that every step
 * below uses. keyRecords builds two key records that differ in certificate id and status and
 * passes them, with a change to apply, to saveFindUpdateDelete. That method asserts row ids,
 * counts and equality after each save, query, update and removal. tearDown calls CDI.endAll and
 * then setEnding(false), so the next test's setUp starts registering again.
 */
package br.com.jalvalor.icpm.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.jalvalor.icpm.mobile.application.ApplicationHelper;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.exceptions.RecordNotPersistedException;
import br.com.jalvalor.icpm.mobile.interfaces.RecordManager;
import br.com.jalvalor.icpm.mobile.model.CertificateHardwareType;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.model.KeyStatus;
import br.com.jalvalor.icpm.mobile.persistence.ColumnIdentity;
import br.com.jalvalor.icpm.mobile.persistence.Recordable;
import br.com.jalvalor.icpm.mobile.platform.StoreFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.function.Consumer;

/**
 * The app's SQLite store (StoreFactoryAndroid, StoreAndroid) through RecordManagerImpl, registered
 * on CDI as IcpmApplicationAndroid registers it: a model is saved, found by a condition, updated
 * and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndroidTest {

    private RecordManager recordManager;

    @Before
    public void setUp() {
        // Bound before registerOnCdi and the injection, so the RecordManager obtained below works
        // on the Android SQLite store.
        CDI.register(StoreFactory.class, StoreFactoryAndroid.class);
        ApplicationHelper.registerOnCdi();
        recordManager = CDI.inject(RecordManager.class);
    }

    @After
    public void tearDown() {
        // Ending first and then clearing the ending flag is the order the next setUp finds the
        // container in.
        CDI.endAll();
        CDI.setEnding(false);
    }

    @Test
    public void keyRecords() {
        // Only b has CERTIFICATE_VALID, so querying STATUS = CERTIFICATE_VALID matches exactly one
        // row. The change then moves that record to CERTIFICATE_TO_BE_REVOKED and replaces its
        // encoded bytes.
        saveFindUpdateDelete(KeyRecord.class, key(10, KeyStatus.CERTIFICATE_REVOKED), key(11, KeyStatus.CERTIFICATE_VALID),
                KeyRecord.STATUS, KeyStatus.CERTIFICATE_VALID, r -> {
                    r.setStatus(KeyStatus.CERTIFICATE_TO_BE_REVOKED);
                    r.setEncoded(new byte[] { 9, 8, 7 });
                });
    }

    /**
     * Saves a and b, finds b again by column = value, saves a change to it, removes a, and checks
     * the store after each step.
     */
    private <T extends Recordable> void saveFindUpdateDelete(Class<T> type, T a, T b, ColumnIdentity column,
            Object value, Consumer<T> change) {
        recordManager.save(a);
        recordManager.save(b);
        // Row ids are set by save, so both are positive afterwards, and b, saved second, must get
        // the larger id.
        assertTrue(a.getRowId() > 0);
        assertTrue(b.getRowId() > a.getRowId());
        assertEquals(2, recordManager.count(type));
        assertEquals(a, recordManager.find(type, a.getRowId()));

        // uniqueResult needs a single match, which holds because a's status differs from value.
        T found = recordManager.query(type).where(column).eq(value).uniqueResult();
        assertEquals(b, found);

        change.accept(found);
        // Passes only if the query returned a separate instance rather than b itself, and equals
        // takes the changed status or encoded bytes into account.
        assertNotEquals(b, found);
        // Saving a record that already has a row id updates that row, so the count stays at 2 and
        // find by b's id returns the changed values.
        recordManager.save(found);
        assertEquals(found, recordManager.find(type, b.getRowId()));
        assertEquals(2, recordManager.count(type));

        recordManager.remove(a);
        assertNull(recordManager.find(type, a.getRowId()));
        assertEquals(1, recordManager.getAll(type).size());
        assertEquals(found, recordManager.first(type));
        try {
            // Removing the same record twice must throw RecordNotPersistedException. The
            // AssertionError from fail is not caught here, so a second removal that returns
            // normally fails the test.
            recordManager.remove(a);
            fail("a removed record was removed again");
        } catch (RecordNotPersistedException expected) {
            // the row is gone
        }

        // Clears the remaining record, leaving the table empty for the count check.
        recordManager.removeAll(type);
        assertEquals(0, recordManager.count(type));
    }

    /**
     * The certificate id varies the private key's last byte, the transaction id (1000 + id), the
     * subject, the alias and the serial. For example, id 10 gives transaction 1010, alias
     * "alias10" and serial "010".
     */
    private static KeyRecord key(int certificateId, KeyStatus status) {
        KeyRecord record = new KeyRecord();
        record.setAlgorithm("ECDSA");
        record.setStrength(256);
        record.setPrivateKey(new byte[] { 1, 2, 3, (byte) certificateId });
        record.setPublicKey(new byte[] { 4, 5, 6 });
        record.setSalt(new byte[] { 7 });
        record.setTransactionId(1000L + certificateId);
        record.setCertificateId(certificateId);
        record.setSubjectCn("Subject " + certificateId);
        record.setIssuerCn("Issuer");
        record.setNotBefore(new Date(1500000000000L));
        record.setNotAfter(new Date(1600000000000L));
        record.setStatus(status);
        record.setHardwareType(CertificateHardwareType.A1);
        record.setAlias("alias" + certificateId);
        record.setSerial("0" + certificateId);
        return record;
    }
}
