/*
 * Opens the account SQLite database through OrmLite and, the first time the file is created,
 * creates one table for each class listed in AccountTables.accountClasses. Both version-change
 * callbacks are empty, so existing tables are left as they are when the stored version differs.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evdavan.sdk.login.StorageUtil;

import java.sql.SQLException;

/**
 * Opens the account database file "evdavan_sdk_2.db" inside the directory returned by
 * StorageUtil.getEvdavanDir, at schema version 1, with no cursor factory.
 */
public class AccountDBHelper extends OrmLiteSqliteOpenHelper {
    public AccountDBHelper(Context context) {
        super(context, StorageUtil.getEvdavanDir(context) + "evdavan_sdk_2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> element : AccountTables.accountClasses) {
                TableUtils.createTable(connectionSource, element);
            }
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so a failed table creation is rethrown
            // unchecked and the database open fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * An empty override replaces the platform default, which throws on downgrade, so a file with a
     * higher stored version still opens.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
