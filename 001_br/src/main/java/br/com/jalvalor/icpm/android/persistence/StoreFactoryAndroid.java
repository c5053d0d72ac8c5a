/*
 * Creates Android stores for record classes, checks whether a store's database file exists, and
 * migrates stored data between application data versions. upgrade enters a switch at the old
 * version and falls through, so each later step runs in ascending order: renaming old database
 * files, backing up or deleting stores, refreshing configuration, and adding columns to the Keys
 * table. The file steps act on files in the application's database directory, while upgrade14
 * opens the Keys database through a StoreAndroid helper.
 */
package br.com.jalvalor.icpm.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.model.KeyRecord;
import br.com.jalvalor.icpm.mobile.persistence.RecordDescriptor;
import br.com.jalvalor.icpm.mobile.persistence.Store;
import br.com.jalvalor.icpm.mobile.platform.StoreFactory;
import br.com.jalvalor.icpm.mobile.util.StoreUpgradeHelper;

import java.io.File;

/**
 * Store factory implementation for Android.
 */
public class StoreFactoryAndroid implements StoreFactory {
    /** The application context. */
    private final Context applicationContext = IcpmApplicationAndroid
            .getInstance().getApplicationContext();

    // Gets a store
    public Store getStore(Class recordClass) {
        return new StoreAndroid(applicationContext, recordClass);
    }

    // Indicates if the store exists
    public boolean hasStore(Class recordClass) {
        RecordDescriptor desc = new RecordDescriptor(recordClass);
        String storevName = desc.getStoreName();
        // getDatabasePath only builds the path; the file is checked here but not opened or
        // created.
        File db = applicationContext.getDatabasePath(storevName);

        return db.exists();
    }

    // Upgrades the stored data
    public void upgrade(int oldVersion, int newVersion) {
        // Upgrade model from current version
        switch (oldVersion) {
            // Example: old version 8 runs upgrade9, upgrade10, upgrade13 and upgrade14; old
            // version 13 runs only upgrade14; versions below 7 or above 13 match no case and
            // nothing runs.
            case 7:
            case 8:
                upgrade9();

            case 9:
                upgrade10();

            case 10:
            case 11:
            case 12:
                upgrade13();

            case 13:
                upgrade14();
        }
    }

    // Upgrades the Key store
    private void upgrade14() {
        StoreAndroid keyStore = new StoreAndroid(applicationContext,
                KeyRecord.class);
        // Opening through the helper lets SQLiteOpenHelper first create or upgrade the Keys
        // database to version 14 before the ALTER statements run.
        SQLiteDatabase db = keyStore.getHelper().getWritableDatabase();

        try {
            db.execSQL("ALTER TABLE Keys ADD COLUMN hardwareType INT");
            db.execSQL("ALTER TABLE Keys ADD COLUMN encoded BYTES");
            // Each existing key copies its inHardware value into the new hardwareType column.
            db.execSQL("UPDATE Keys SET hardwareType=inHardware");
        } finally {
            db.close();
        }
    }

    // Refreshes the configuration and sends the device password
    private void upgrade13() {
        ConfigService configService = (ConfigService) CDI
                .inject(ConfigService.class);
        configService.refresh();

        StoreUpgradeHelper.sendDevicePassword();
    }

    // Backs up the keys and deletes the old stores
    private void upgrade10() {
        // Keys
        File keys = applicationContext.getDatabasePath("Keys");

        if (keys.exists()) {
            // Exports
            File backup = new File(keys.getParent(), "Keys_Backup");
            // The Keys file is moved aside to Keys_Backup in the same directory instead of being
            // deleted like the other stores.
            keys.renameTo(backup);

            System.out.println("Keys exported");
        } else {
            System.out.println("Keys not exported");
        }

        // Configs
        File db = applicationContext
                .getDatabasePath("Configs");

        // Deleting removes the whole database file, table included; a missing file is skipped
        // silently.
        if (db.exists()) {
            // Deletes
            boolean deleted = db.delete();

            if (deleted) {
                System.out.println("Configs deleted");
            } else {
                System.out.println("Configs not deleted");
            }
        }

        try {
            // The refresh runs after the Configs file is removed, and any exception from it is
            // printed and swallowed so the remaining deletions still happen.
            ConfigService configService = CDI.inject(ConfigService.class);
            configService.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // InputMsgs
        db = applicationContext.getDatabasePath("InputMsgs");

        if (db.exists()) {
            // Deletes
            boolean deleted = db.delete();

            if (deleted) {
                System.out.println("InputMsgs deleted");
            } else {
                System.out.println("InputMsgs not deleted");
            }
        }

        // Servers
        db = applicationContext.getDatabasePath("Servers");

        if (db.exists()) {
            // Deletes
            boolean deleted = db.delete();

            if (deleted) {
                System.out.println("Servers deleted");
            } else {
                System.out.println("Servers not deleted");
            }
        }

        // Templates store must be deleted
        db = applicationContext.getDatabasePath("Templates");

        if (db.exists()) {
            // Deletes
            boolean deleted = db.delete();

            if (deleted) {
                System.out.println("Templates deleted");
            } else {
                System.out.println("Templates not deleted");
            }
        }
    }

    // Renames the old stores to their current names
    private void upgrade9() {
        // Configs
        File configs = applicationContext
                .getDatabasePath("a");

        // The file named a keeps its old table, which DatabaseUpgrader.upgrade9 copies into a new
        // Configs table when StoreHelper.onUpgrade next opens it at an older version; c and f are
        // handled the same way for Keys and Servers.
        if (configs.exists()) {
            File backup = new File(configs.getParent(), "Configs");
            configs.renameTo(backup);

            System.out.println("Migrated Configs");
        } else {
            System.out.println("Configs not migrated");
        }

        // Keys
        File keys = applicationContext.getDatabasePath("c");

        if (keys.exists()) {
            File newDb = new File(keys.getParent(), "Keys");
            keys.renameTo(newDb);

            System.out.println("Migrated Keys");
        } else {
            System.out.println("Keys not migrated");
        }

        // Servers
        File servers = applicationContext.getDatabasePath("f");

        if (servers.exists()) {
            File newDb = new File(servers.getParent(), "Servers");
            servers.renameTo(newDb);

            System.out.println("Migrated Servers");
        } else {
            System.out.println("Servers not migrated");
        }
    }
}
