/*
 * Wraps an ORMLite RuntimeExceptionDao for Session rows with query, update and delete builders
 * keyed on the sessionId column. Update and delete methods return the number of rows affected, and
 * ChatDataManager uses that count to decide whether to commit. Column names are given as strings
 * and must match the stored column names.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evdavan.sdk.bean.Session;

import java.sql.SQLException;
import java.util.List;

public final class SessionTable {

    private RuntimeExceptionDao<Session, Long> dao;

    private ChatDBHelper helper;

    public SessionTable(ChatDBHelper helper) {
        this.helper = helper;
        if (dao == null) {
            dao = this.helper.getRuntimeExceptionDao(Session.class);
        }
    }

    /**
     * Only rows whose isTop column is false are returned. No order is set, so the row order is
     * whatever the database returns.
     */
    public final List<Session> getUnpinnedSessions() throws SQLException {
        QueryBuilder<Session, Long> builder = dao.queryBuilder();
        builder.where().eq("isTop", false);

        return builder.query();
    }

    public final List<Session> getTopSessions() throws SQLException {
        QueryBuilder<Session, Long> builder = dao.queryBuilder();
        builder.where().eq("isTop", true);
        builder.orderBy("topTime", false);
        return builder.query();
    }

    public final Session getSession(long sessionId) throws SQLException {
        QueryBuilder<Session, Long> builder = dao.queryBuilder();
        builder.where().eq("sessionId", sessionId);
        // Returns null when no row has this sessionId.
        return builder.queryForFirst();
    }

    public final void saveSession(Session session) {
        // Inserts the row when its id is not stored, and otherwise updates the existing row.
        dao.createOrUpdate(session);
    }

    public final int updateLastMessage(long sessionId, String lastMessage) throws SQLException {
        UpdateBuilder<Session, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("lastMessage", lastMessage).where().eq("sessionId", sessionId);
        return builder.update();
    }

    public final int updateTop(long sessionId, boolean isTop) throws SQLException {
        UpdateBuilder<Session, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("isTop", isTop).where().eq("sessionId", sessionId);
        // Only pinning stamps topTime with the current milliseconds. getTopSessions sorts on this
        // value, newest pin first.
        if (isTop) {
            builder.updateColumnValue("topTime", System.currentTimeMillis()).where().eq("sessionId", sessionId);
        }
        return builder.update();
    }

    public final int clearNewMessage(long sessionId) throws SQLException {
        UpdateBuilder<Session, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("isHasNewMessage", false).where().eq("sessionId", sessionId);
        return builder.update();
    }

    public final int updateSubject(long sessionId, String subject) throws SQLException {
        UpdateBuilder<Session, Long> builder = dao.updateBuilder();
        builder.updateColumnValue("subject", subject).where().eq("sessionId", sessionId);
        return builder.update();
    }

    public final int deleteSession(long sessionId) throws SQLException {
        DeleteBuilder<Session, Long> builder = dao.deleteBuilder();
        builder.where().eq("sessionId", sessionId);
        return builder.delete();
    }

    public final int deleteSessionsNotIn(List<Long> ids) throws SQLException {
        DeleteBuilder<Session, Long> builder = dao.deleteBuilder();
        // Deletes every session whose id is not in the given list.
        builder.where().notIn("sessionId", ids);
        return builder.delete();
    }
}
