/*
 * Gives one process-wide entry point to the RegistType table, built on the application context.
 * Each public method is synchronized and raises a reference count, making a new DBHelper if the
 * last one was closed. It then runs one DAO call and, in finally, lowers the count and closes the
 * helper at zero. Failures are printed or logged and become null or false rather than thrown.
 */
package com.evdavan.dota.assistant.common.db;

import android.content.Context;

import com.syvetro.util.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.evdavan.dota.assistant.module.searchAndRegist.bean.RegistType;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DBInstance {
    private static DBInstance INSTANCE;

    /**
     * Every public method holds the instance lock for the whole call, so this count only moves
     * between 0 and 1. The helper is closed after each operation and made again by the next one.
     */
    private int mReference = 0;

    private Context mContext;

    private DBHelper mDBHelper;

    private static final String TAG = "DBInstance";

    private DBInstance(Context context) {
        mContext = context.getApplicationContext();
        mDBHelper = new DBHelper(mContext);
    }

    /**
     * The class-level lock makes concurrent first calls build a single instance. Later calls
     * ignore the context they pass in.
     */
    public static DBInstance getInstance(Context context) {
        synchronized (DBInstance.class) {
            if (null == INSTANCE) {
                INSTANCE = new DBInstance(context);
            }
            return INSTANCE;
        }
    }

    /**
     * registerDb runs before the DAO is fetched, so a caller must reach closeDb even when getDao
     * throws. Each caller here does this from a finally block.
     */
    private Dao<RegistType, String> getRegistTypeDao() throws SQLException {
        registerDb();
        return mDBHelper.getRegistTypeDao();
    }

    private synchronized void registerDb() {
        mReference++;
        if (null == mDBHelper) {
            mDBHelper = new DBHelper(mContext);
        }
    }

    private synchronized void closeDb() {
        // Prefix decrement: with one use open, the count goes from 1 to 0 and the helper is closed
        // and dropped. A count below zero also closes.
        if (--mReference <= 0) {
            if (null != mDBHelper) {
                mDBHelper.close();
                mDBHelper = null;
            }
        }
    }

    public synchronized List<RegistType> getAllRegistTypes() {
        try {
            Dao<RegistType, String> dao = getRegistTypeDao();
            return dao.queryForAll();
        } catch (SQLException e) {
            LogUtils.i(TAG, e.getMessage());
        } finally {
            closeDb();
        }
        // Returns null, not an empty list, when the query throws. An empty table gives an empty
        // list.
        return null;
    }

    public synchronized boolean addRegistType(RegistType registType) {
        boolean result = false;
        try {
            Dao<RegistType, String> dao = getRegistTypeDao();
            // createIfNotExists returns the row already stored under the same id or the one just
            // created, so a duplicate still gives true.
            result = (dao.createIfNotExists(registType) != null);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return result;
    }

    public synchronized boolean addRegistTypes(final List<RegistType> registTypes) {
        try {
            final Dao<RegistType, String> dao = getRegistTypeDao();
            for(final RegistType registType : registTypes) {
                // Each item gets its own callBatchTasks call rather than one batch for the whole
                // list. If one item fails, those before it stay written and the method returns
                // false. An empty list writes nothing and returns true.
                dao.callBatchTasks(new Callable<RegistType>() {
                    @Override
                    public RegistType call() throws Exception {
                        return dao.createIfNotExists(registType);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return false;
    }

    public synchronized boolean isRegisted(String registTypeIdString) {
        boolean result = false;
        try {
            Dao<RegistType, String> dao = getRegistTypeDao();
            // queryForId returns null when no row has this id, which gives false.
            result = (dao.queryForId(registTypeIdString) != null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return result;
    }

    public synchronized boolean deleteRegistType(RegistType registType) {
        boolean result = false;
        try {
            Dao<RegistType, String> dao = getRegistTypeDao();
            // deleteById returns the number of rows removed, so 1 means the row was found and
            // deleted and 0 means none matched. A null registType throws here, and the catch turns
            // that into false.
            result = (dao.deleteById(registType.subId) == 1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDb();
        }
        return result;
    }
}
