/*
 * Opens the SQLite file data.db at schema version 3 through ORMLite and caches one DAO for
 * RegistType. On first creation it makes the RegistType and MessageBean tables. On upgrade it
 * drops tables and reruns onCreate. close clears the cached DAO, so the next getRegistTypeDao call
 * fetches a fresh one.
 */
package com.evdavan.dota.assistant.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evdavan.dota.assistant.module.more.bean.MessageBean;
import com.evdavan.dota.assistant.module.searchAndRegist.bean.RegistType;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "data.db";

    /**
     * Raising this number makes Android call onUpgrade on the next open, which erases the data in
     * the dropped tables.
     */
    public static final int DATABASE_VERSION = 3;

    private Dao<RegistType, String> mRegistTypeDao;

    public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
            Log.e(getClass().getSimpleName(),"开始创建数据库");
            // createTableIfNotExists lets onUpgrade rerun this method while RegistType is still in
            // place. MessageBean uses createTable, which needs the table to be absent; onUpgrade
            // drops it first.
            TableUtils.createTableIfNotExists(connectionSource, RegistType.class);
            TableUtils.createTable(connectionSource, MessageBean.class);
			Log.e(DBHelper.class.getName(), "success to create datbases");
		} catch (SQLException e) {
			// Errors are logged and not rethrown, so opening the database goes on.
			Log.e(DBHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Everything in the dropped tables is lost. App and Collection are dropped but not
			// created again; RegistType is kept and only created when it is missing. The
			// `true` argument ignores errors from tables that do not exist.
			TableUtils.dropTable(connectionSource, App.class, true);
            TableUtils.dropTable(connectionSource, Collection.class, true);
            TableUtils.dropTable(connectionSource, MessageBean.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "Can't drop databases", e);
		}
	}

    /**
     * Creates the DAO on the first call and returns the same one afterwards until close. getDao
     * may throw SQLException.
     */
    public Dao<RegistType, String> getRegistTypeDao() throws SQLException {
        if (null == mRegistTypeDao) {
            mRegistTypeDao = getDao(RegistType.class);
        }
        return mRegistTypeDao;
    }

    @Override
    public void close() {
        // Dropping the reference after closing means a later call builds the DAO again rather than
        // reusing the old one.
        super.close();
        mRegistTypeDao = null;
    }
}
