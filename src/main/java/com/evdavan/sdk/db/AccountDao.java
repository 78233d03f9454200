/*
 * Builds OrmLite delete, update and query statements over the Account table, filtered by the
 * userId column or by flag columns. The flags isCurrentLoginAccount and isLastLoginAccount are
 * stored as short 0 or 1, and a platform value of -1 marks a temporary account. Two queries read
 * the is_temp_account_show preference to decide whether temporary accounts are hidden. Every
 * method goes through one RuntimeExceptionDao taken from the helper passed to the constructor.
 */
package com.evdavan.sdk.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.PreferenceStore;

import java.sql.SQLException;
import java.util.List;

public final class AccountDao {
    private AccountDBHelper helper;
    private RuntimeExceptionDao<Account, Long> runtimeDao;

    public AccountDao(AccountDBHelper helper) {
        this.helper = helper;
        // runtimeDao is always null in a freshly built object, so this check always passes and the
        // DAO is fetched once per AccountDao.
        if(runtimeDao == null) {
            runtimeDao = this.helper.getRuntimeExceptionDao(Account.class);
        }
    }

    public final int deleteByUserId(long userId) throws SQLException {
        DeleteBuilder<Account, Long> deleteBuilder = runtimeDao.deleteBuilder();
        Where<Account, Long> where = deleteBuilder.where();
        where.eq("userId", userId);
        // Returns the number of rows removed; zero means no account had that userId.
        return deleteBuilder.delete();
    }

    public final int updateNickName(long userId, String nickName) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        // Only the nick column changes; the result counts the rows whose userId matched.
        builder.updateColumnValue("nick", nickName).where().eq("userId", userId);
        return builder.update();
    }

    public final int insertAccount(Account account) {
        return runtimeDao.create(account);
    }

    public final Account queryCurrentLoginAccount() throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = runtimeDao.queryBuilder();
        // queryForFirst returns null when no row has the flag set, and the first row the database
        // yields if several do.
        queryBuilder.where().eq("isCurrentLoginAccount", (short)1);
        return queryBuilder.queryForFirst();
    }

    public final List<Account> queryAccountList(Context context) throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = runtimeDao.queryBuilder();
        PreferenceStore.getInstance();
        // Temporary accounts are listed unless the preference is explicitly false; a missing key
        // counts as true.
        boolean isTempAccountShow = PreferenceStore.getBooleanPref(context, "is_temp_account_show", true);
        if(!isTempAccountShow) {
            queryBuilder.where().ne("platform", (short)-1);
        }
        // Descending id order puts the highest id first.
        queryBuilder.orderBy("id", false);
        return queryBuilder.query();
    }

    public final int updateAvatar(long userId, String avatar) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        builder.updateColumnValue("avatar", avatar).where().eq("userId", userId);
        return builder.update();
    }

    /**
     * Clears the flag on every other account that still has it, leaving excludeAccount's row
     * untouched; a null excludeAccount throws NullPointerException before any update.
     */
    public final int clearCurrentLoginFlag(Account excludeAccount) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        Where<Account, Long> where = builder.updateColumnValue("isCurrentLoginAccount", (short)0)
                .where();
        where.ne("userId", excludeAccount.getUserId())
                .and().eq("isCurrentLoginAccount", (short)1);
        return builder.update();
    }

    public final Account queryTempAccount() throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = runtimeDao.queryBuilder();
        queryBuilder.where().eq("platform", (short)-1);
        return queryBuilder.queryForFirst();
    }

    public final Account queryLastLoginAccount(Context context) throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = runtimeDao.queryBuilder();
        // Matches an account marked as last login that is not the current login.
        Where<Account, Long> where = queryBuilder.where();
        where.eq("isCurrentLoginAccount", (short)0)
                .and().eq("isLastLoginAccount", (short)1);

        PreferenceStore.getInstance();
        boolean isTempAccountShow = PreferenceStore.getBooleanPref(context, "is_temp_account_show", true);
        // The extra condition is ANDed onto the same Where, so it narrows the flag filter rather
        // than replacing it.
        if(!isTempAccountShow) {
            where.and().ne("platform", (short)-1);
        }
        return queryBuilder.queryForFirst();
    }

    /**
     * Returns every temporary account except currentUserId's; the list is empty when there are
     * none.
     */
    public final List<Account> queryOtherTempAccounts(long currentUserId) throws SQLException {
        QueryBuilder<Account, Long> queryBuilder = runtimeDao.queryBuilder();
        queryBuilder.where().ne("userId", currentUserId).and().eq("platform", (short)-1);
        return queryBuilder.query();
    }

    public final int updateToken(long userId, String token) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        builder.updateColumnValue("token", token).where().eq("userId", userId);
        return builder.update();
    }

    public final int clearCurrentLogin(Account currentAccount) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        builder.updateColumnValue("isCurrentLoginAccount", (short)0)
                .where().eq("userId", currentAccount.getUserId());
        return builder.update();
    }

    public final int updateLastLogin(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        // The given account is marked first and all other rows are reset afterwards, so at most
        // one row keeps the flag; only the first update's count is returned.
        builder.updateColumnValue("isLastLoginAccount", (short)1)
                .where().eq("userId", account.getUserId());
        int changeNum = builder.update();
        UpdateBuilder<Account, Long> reset = runtimeDao.updateBuilder();
        reset.updateColumnValue("isLastLoginAccount", (short)0)
                .where().ne("userId", account.getUserId());
        reset.update();
        return changeNum;
    }

    public final int updatePhone(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        builder.updateColumnValue("phone", account.getPhone()).where().eq("userId", account.getUserId());
        return builder.update();
    }

    public final int updateEmail(Account account) throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        builder.updateColumnValue("email", account.getEmail()).where().eq("userId", account.getUserId());
        return builder.update();
    }

    public final int updateSex(Account account)throws SQLException {
        UpdateBuilder<Account, Long> builder = runtimeDao.updateBuilder();
        // The sex value is written to the extra1 column.
        builder.updateColumnValue("extra1", account.getSex()).where().eq("userId", account.getUserId());
        return builder.update();
    }
}
