/*
 * Opens a chat database in the same StorageUtil directory as the account database, using the file
 * name the caller passes, at schema version 1. On first creation it builds one table for each
 * class in ChatTables.chatClasses.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evdavan.sdk.login.StorageUtil;

import java.sql.SQLException;

public class ChatDBHelper extends OrmLiteSqliteOpenHelper {
    public ChatDBHelper(Context context, String databaseName) {
        super(context, StorageUtil.getEvdavanDir(context) + databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> element : ChatTables.chatClasses) {
                TableUtils.createTable(connectionSource, element);
            }
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so failures are rethrown unchecked and the
            // open fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * An empty override replaces the platform default, which throws on downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
