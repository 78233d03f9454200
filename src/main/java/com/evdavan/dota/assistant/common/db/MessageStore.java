/*
 * Reads and writes MessageBean rows through its own DBHelper and DAO, apart from DBInstance. The
 * DAO is fetched once in the constructor; if that fails, the error is only printed and mDao stays
 * null. Reads return pages in descending time order. saveBeanList writes a whole list inside a
 * transaction with a savepoint.
 */
package com.evdavan.dota.assistant.common.db;

import android.content.Context;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evdavan.dota.assistant.module.more.bean.MessageBean;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class MessageStore {
    private Dao<MessageBean, String> mDao;
    private Context mContext;
    private DBHelper helper;
    public MessageStore(Context context){
        mContext = context;
        helper = new DBHelper(mContext);
        initDao();
    }
    private void initDao (){
        try {
           mDao =  helper.getDao(MessageBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public List<MessageBean> getListBylimit(long start) throws SQLException {
        QueryBuilder<MessageBean,String> builder = mDao.queryBuilder();
        // Pages of 10 rows ordered by time descending. start is a row offset, so start 20 returns
        // the 21st to 30th rows.
        List<MessageBean> list  = builder.orderBy("time",false).limit(10L).offset(start).query();
        return list;
    }


    public void saveBeanList(List<MessageBean> beanList) throws SQLException {
        final String savePointName = "point";
        // Wraps the helper's writable database in ORMLite's Android connection; true marks it
        // read-write.
        AndroidDatabaseConnection connection = new AndroidDatabaseConnection(helper.getWritableDatabase(),true) ;
        // Auto-commit is turned off on this connection so the inserts below are committed together
        // at the end.
        mDao.setAutoCommit(connection, false);
        Savepoint point = connection.setSavePoint(savePointName) ;

        try {
            for (MessageBean bean : beanList) {
                mDao.createOrUpdate(bean) ;
            }
        } catch (SQLException e) {
            // On the first failure, both the DAO and the savepoint are rolled back and the
            // exception passes to the caller.
            mDao.rollBack(connection);
            connection.rollback(point);
            throw e;
        }
        // this finishes the transaction and commits it
        mDao.commit(connection);
        connection.commit(point);
    }
    public List<MessageBean> getList() throws SQLException {
        return mDao.queryForAll();
    }
    public void saveBea(MessageBean bean) throws SQLException {
         // createOrUpdate inserts when no row has the bean's id and updates that row otherwise.
         mDao.createOrUpdate(bean);
    }
    public  void delBean(MessageBean bean) throws SQLException {
        mDao.delete(bean);
    }
    /**
     * An id with no matching row removes nothing and raises no error here.
     */
    public void delectById(String id) throws SQLException {
        mDao.deleteById(id);
    }

}
