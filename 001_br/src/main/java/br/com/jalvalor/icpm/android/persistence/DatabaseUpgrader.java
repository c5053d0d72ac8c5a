/*
 * Rebuilds one named table inside its already open database during a schema upgrade, copying rows
 * from an older table in the same file into a newly created one. StoreHelper.onUpgrade chooses the
 * step from the old version and passes its own table name, so each call changes only the table
 * whose name matches.
 */
package br.com.jalvalor.icpm.android.persistence;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrades records of a database.
 */
final class DatabaseUpgrader {

    /**
     * Upgrades a table to version 10.
     * 
     * @param db The database.
     * @param tableName The table name.
     */
    public static void upgrade10(SQLiteDatabase db, String tableName) {
    }
    
    /**
     * Upgrades a table to version 9, restoring the data of the old tables.
     * 
     * @param db The database.
     * @param tableName The table name.
     */
    public static void upgrade9(SQLiteDatabase db, String tableName) {
        // Only the names Configs, Keys and Servers do anything; any other table name passes
        // through unchanged.
        if (tableName.equals("Configs")) {
            db
                .execSQL("CREATE TABLE Configs(rowId INTEGER PRIMARY KEY, key INTEGER, value TEXT)");
            // Copies every row of table a with its rowId, so records keep their ids.
            db
                .execSQL("INSERT INTO Configs(rowId, key, value) SELECT rowId, key, value FROM a");
            System.out.println("Restored Configs");
        } else if (tableName.equals("Keys")) {
            db
                .execSQL("CREATE TABLE Keys(rowId INTEGER PRIMARY KEY, algorithm TEXT, strength INTEGER, privateKey BLOB, publicKey BLOB, salt BLOB, transactionId INTEGER, certificateId INTEGER, subjectCn TEXT, issuerCn TEXT, notBefore INTEGER, notAfter INTEGER, status INTEGER, csr BLOB, oldCertId INTEGER, inHardware INTEGER, alias TEXT, serial TEXT)");
            // The serial column is not in the copy list, so every restored key row has serial
            // NULL.
            db
                .execSQL("INSERT INTO Keys(rowId, algorithm, strength, privateKey, publicKey, salt, transactionId, certificateId, subjectCn, issuerCn, notBefore, notAfter, status, csr, oldCertId, inHardware, alias) SELECT rowId, algorithm, strength, privateKey, publicKey, salt, transactionId, certificateId, subjectCn, issuerCn, notBefore, notAfter, status, csr, oldCertId, inHardware, alias FROM c");
            System.out.println("Restored Keys");
        } else if (tableName.equals("Servers")) {
            db
                .execSQL("CREATE TABLE Servers(rowId INTEGER PRIMARY KEY, serverId INTEGER, certificateId INTEGER, certificate BLOB, httpUri TEXT, smsUri TEXT, name TEXT, authKey BLOB, authKeySalt BLOB, oldAuthKey BLOB, oldAuthKeySalt BLOB, authKeyExchangeTime INTEGER, authKeyExchanged INTEGER, secretKey BLOB, secretKeyExchanged INTEGER, active INTEGER)");
            // Only seven columns are copied; the key, time and flag columns start as NULL until
            // the UPDATE below.
            db
                .execSQL("INSERT INTO Servers(rowId, certificateId, certificate, smsUri, httpUri, name, serverId) SELECT rowId, certificateId, certificate, smsUri, httpUri, name, serverId FROM f");
            // With no WHERE clause, every restored server gets both exchange flags cleared and
            // active set to 1.
            db
                .execSQL("UPDATE Servers SET authKeyExchanged = 0, secretKeyExchanged = 0, active = 1");
            System.out.println("Restored Servers");
        }
    }
}
