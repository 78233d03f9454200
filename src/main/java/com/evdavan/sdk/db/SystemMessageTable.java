/*
 * Wraps an ORMLite RuntimeExceptionDao for SystemMessage rows and queries them by messageId or
 * sessionId. Saves insert or update through createOrUpdate, and markSessionRead returns a row
 * count that ChatDataManager turns into a boolean.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evdavan.sdk.bean.SystemMessage;

import java.sql.SQLException;
import java.util.List;

public final class SystemMessageTable {

    private RuntimeExceptionDao<SystemMessage, Long>  dao;

    private ChatDBHelper helper;

    public SystemMessageTable(ChatDBHelper helper) {
        this.helper = helper;
        if (dao == null) {
            dao = this.helper.getRuntimeExceptionDao(SystemMessage.class);
        }
    }

    public final SystemMessage getMessage(long messageId) throws SQLException {
        QueryBuilder<SystemMessage, Long> builder = dao.queryBuilder();
        builder.where().eq("messageId", messageId);
        // Returns null when no row has this messageId, which saveSystemSessions reads as an
        // unsaved message.
        return builder.queryForFirst();
    }

    public final void saveMessage(SystemMessage systemMessage) {
        dao.createOrUpdate(systemMessage);
    }

    public final List<SystemMessage> getSessionMessages(long sessionId) throws SQLException {
        QueryBuilder<SystemMessage, Long> builder = dao.queryBuilder();
        builder.where().eq("sessionId", sessionId);
        // Messages are ordered by createTime, newest first.
        builder.orderBy("createTime", false);
        return builder.query();
    }

    public final int markSessionRead(long sessionId) throws SQLException {
        UpdateBuilder<SystemMessage, Long> builder = dao.updateBuilder();
        // Every message of the session is updated whatever its current read state. The count
        // returned is the number of messages in the session.
        builder.updateColumnValue("isRead", true).where().eq("sessionId", sessionId);
        return builder.update();
    }

}
