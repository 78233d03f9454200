/*
 * Wraps an ORMLite runtime-exception DAO over SystemSession rows, built from the shared
 * ChatDBHelper. Reads and saves go by session id, and getLatestMessage reuses getSession with the
 * session type as that id. clearNewMessage resets the new-message flag with one UPDATE instead of
 * loading and saving the row.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;

import java.sql.SQLException;
import java.util.List;

/**
 * Query and update helpers for SystemSession rows, one row per session type.
 */
public final class SystemSessionTable {

    private RuntimeExceptionDao<SystemSession, Long> dao;

    public SystemSessionTable(ChatDBHelper helper) {
        dao = helper.getRuntimeExceptionDao(SystemSession.class);
    }

    public final List<SystemSession> getSessions() {
        return dao.queryForAll();
    }

    /**
     * queryForFirst gives null when no row has this id; SelectArg binds the id as a query
     * parameter.
     */
    public final SystemSession getSession(long sessionId) throws SQLException {
        QueryBuilder<SystemSession, Long> builder = dao.queryBuilder();
        builder.where().eq(SystemSession.SESSION_ID, new SelectArg(sessionId));
        return builder.queryForFirst();
    }

    /**
     * createOrUpdate inserts when the id is new and updates the row otherwise.
     */
    public final void saveSession(SystemSession session) {
        dao.createOrUpdate(session);
    }

    /**
     * The last stored message of the session of this type (SessionType), or null when that
     * session is not stored yet.
     */
    public final SystemMessage getLatestMessage(int sessionType) throws SQLException {
        // The int type is widened to the long session id, so a type and its session share one
        // number.
        SystemSession session = getSession(sessionType);
        return session == null ? null : session.getLastMessage();
    }

    /**
     * Returns the number of rows updated, 0 when the session is not stored.
     */
    public final int clearNewMessage(long sessionId) throws SQLException {
        UpdateBuilder<SystemSession, Long> builder = dao.updateBuilder();
        builder.updateColumnValue(SystemSession.IS_HAS_NEW_MESSAGE, new SelectArg(false))
                .where().eq(SystemSession.SESSION_ID, new SelectArg(sessionId));
        return builder.update();
    }
}
