/*
 * Acts as a process-wide facade over the account database: each public method opens the database,
 * delegates to AccountDao, logs any SQLException under the AccountDBManager tag and returns a
 * success flag, an account, a list or null. SQLExceptions are therefore reported to callers as
 * false or null rather than thrown. The helper is created once and held through a weak reference,
 * and each openDatabase call fetches the writable database again and builds a fresh AccountDao.
 * Saving and logout run their DAO steps inside a SQLite transaction on that shared database
 * handle.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evdavan.sdk.bean.Account;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

public final class AccountManager2 {
    private final static String TAG = "AccountDBManager";

    private static AccountManager2 instance;
    private Context appContext;
    private WeakReference<AccountDBHelper> helperRef;
    private SQLiteDatabase database;
    private AccountDao dao;

    public static synchronized AccountManager2 getInstance(Context context) {
        if(instance == null) {
            instance = new AccountManager2();
        }
        // The singleton stores the application context rather than the caller's, and overwrites it
        // on every call.
        instance.appContext = context.getApplicationContext();
        return instance;
    }
    
    /**
     * Builds the helper only on the first call, then takes the writable database and a new
     * AccountDao bound to that helper; its lock is this instance, shared with the other
     * synchronized methods.
     */
    private synchronized void openDatabase() throws SQLException {
        if(helperRef == null) {
            helperRef = new WeakReference<>(new AccountDBHelper(appContext));
        }

        AccountDBHelper dbHelper = helperRef.get();
        if(dbHelper != null) {
            database = dbHelper.getWritableDatabase();
            dao = new AccountDao(dbHelper);
        }
    }
    
    private synchronized void releaseDatabase() {

    }
    
    /**
     * Replaces the row for the account's userId: the old row is deleted outside the transaction,
     * then the insert and the clearing of every other account's current-login flag commit
     * together. If the insert reports zero rows, setTransactionSuccessful is skipped and
     * endTransaction rolls back. A null account returns false without touching the database.
     */
    private boolean updateAccount(Account account) {
        boolean insertSuccess = false;
        if(account != null) {
            try {
                openDatabase();
                // deleteAccount opens the database again and reassigns database and dao before the
                // transaction begins.
                deleteAccount(account.getUserId());
                database.beginTransaction();
                if(dao.insertAccount(account) > 0) {
                    insertSuccess = true;
                }
                if(insertSuccess) {
                    // After this only the inserted account can hold the current-login flag; its
                    // own value is whatever the Account object carried.
                    dao.clearCurrentLoginFlag(account);
                    database.setTransactionSuccessful();
                }
            } catch(SQLException e) {
                insertSuccess = false;
                Log.e(TAG, "error when updateAccount : " + e.getMessage());
            } finally {
                if(database != null) {
                    database.endTransaction();
                }
                releaseDatabase();
            }
        }
        return insertSuccess;
    }
    
    /**
     * Returns null both when no account carries the flag and on an SQL error.
     */
    public final synchronized Account getCurrentLoginAccount() {
        Account account = null;
        try {
            openDatabase();
            account = dao.queryCurrentLoginAccount();
        } catch (SQLException sqle) {
            Log.e(TAG, "error when getCurrentLoginAccount : " + sqle.getMessage());
        } finally {
            releaseDatabase();
        }

        return account;
    }

    public final boolean deleteAccount(long userId) {
        boolean deleteSuccess = false;
        try {
            openDatabase();
            // True only if at least one row had the userId.
            if(dao.deleteByUserId(userId) > 0) {
                deleteSuccess = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when deleteAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return deleteSuccess;
    }
    
    public final boolean updateNickName(long userId, String nickName) {
        boolean updateSuccess = false;
        try {
            openDatabase();
            if(dao.updateNickName(userId, nickName) > 0) {
                updateSuccess = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when updateNickName : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return updateSuccess;
    }
    
    /**
     * 把token置为空
     */
    public final boolean setTokenError(Account account) {
        // Returns false when no row has the account's userId as well as on an SQL error; a null
        // account throws NullPointerException.
        boolean updateSuccess = false;
        try {
            openDatabase();
            if(dao.updateToken(account.getUserId(), "") > 0) {
                updateSuccess = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when setTokenError : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return updateSuccess;
    }
    
    /**
     * Returns null on an SQL error, unlike the empty list given when nothing matches; the list
     * follows the preference filter and highest-id-first order of queryAccountList.
     */
    public final synchronized List<Account> getAccountList() {
        try {
            openDatabase();
            return dao.queryAccountList(appContext);
        } catch(SQLException e) {
            Log.e(TAG, "error when getAccountList : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return null;
    }
    
    public final boolean deleteTempAccount(long currentUserId) {
        try {
            openDatabase();
            // Each deletion below reopens the database and is not grouped in a transaction, so a
            // failure part-way leaves the earlier deletions in place.
            List<Account> tempAccounts = dao.queryOtherTempAccounts(currentUserId);
            
            for(Account account : tempAccounts) {
                deleteAccount(account.getUserId());
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when deleteTempAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return false;
    }
    
    public final boolean updateAvatar(long userId, String avatar) {
        boolean success = false;
        try {
            openDatabase();
            if(dao.updateAvatar(userId, avatar) > 0) {
                success = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when updateAvatar : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        
        return success;
    }
    
    public final boolean saveAccount(Account account) {
        return updateAccount(account);
    }
    
    public final Account getTempAccount() {
        Account account = null;
        try {
            openDatabase();
            account = dao.queryTempAccount();
        } catch(SQLException e) {
            Log.e(TAG, "error when getTempAccount : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return account;
    }
    
    /**
     * Searches the same filtered list as getAccountList, so when the preference hides temporary
     * accounts their tokens come back null, as they do for an absent userId. Example: with a list
     * of userIds [5, 3] and userId 3, the loop stops at the second entry and returns its token.
     */
    public final String getToken(long userId) {
        String token = null;
        try {
            openDatabase();
            List<Account> accounts = dao.queryAccountList(appContext);

            Account account = null;
            if(accounts != null && !accounts.isEmpty()) {
                for(Account a : accounts) {
                    if(a.getUserId() == userId) {
                        account = a;
                        break;
                    }
                }
            }

            if(account != null) {
                token = account.getToken();
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when getToken : " + e.getMessage());
        } finally {
            releaseDatabase();
        }

        return token;
    }
    
    /**
     * Inside one transaction, clears the current-login flag on the account's row and, only if a
     * row changed, moves the last-login flag to it. A zero count still commits and returns false;
     * an SQLException before setTransactionSuccessful rolls both updates back.
     */
    public final boolean setAccountLogout(Account account) {
        boolean logoutSuccess = false;
        if(account != null) {
            try {
                openDatabase();
                database.beginTransaction();
                if(dao.clearCurrentLogin(account) > 0) {
                    logoutSuccess = true;
                }
                if(logoutSuccess) {
                    dao.updateLastLogin(account);
                }
                database.setTransactionSuccessful();
            } catch(SQLException e) {
                logoutSuccess = false;
                Log.e(TAG, "error when setAccountLogout : " + e.getMessage());
            } finally {
                if(database != null) {
                    database.endTransaction();
                }
                releaseDatabase();
            }
        }
        return logoutSuccess;
    }
    
    /**
     * Null when no account matches or on error; whether temporary accounts can match depends on
     * the preference read in queryLastLoginAccount.
     */
    public final Account getLastLoginAccount() {
        Account account = null;
        try {
            openDatabase();
            account = dao.queryLastLoginAccount(appContext);
        } catch (SQLException sqle) {
            Log.e(TAG, "error when getLastLoginAccount : " + sqle.getMessage());
        } finally {
            releaseDatabase();
        }
        return account;
    }
    
    public final boolean updatePhone(Account account) {
        boolean updateSuccess = false;
        try {
            openDatabase();
            if(dao.updatePhone(account) > 0) {
                updateSuccess = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when updatePhone : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return updateSuccess;
    }

    public final boolean updateEmail(Account account) {
        boolean updateSuccess = false;
        try {
            openDatabase();
            if(dao.updateEmail(account) > 0) {
                updateSuccess = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when updateEmail : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return updateSuccess;
    }

    /**
     * Delegates to AccountDao.updateSex, so the value written is account.getSex() into extra1, and
     * errors are logged with the updateEmail message.
     */
    public final boolean updateEmailSecondary(Account account) {
        boolean updateSuccess = false;
        try {
            openDatabase();
            if(dao.updateSex(account) > 0) {
                updateSuccess = true;
            }
        } catch(SQLException e) {
            Log.e(TAG, "error when updateEmail : " + e.getMessage());
        } finally {
            releaseDatabase();
        }
        return updateSuccess;
    }
}
