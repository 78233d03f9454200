package com.evdavan.sdk.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.evdavan.sdk.bean.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Query and delete helpers for Message rows. A message the server has confirmed has a positive
 * id; one still sending or failed keeps the negative id MessageFragment gives it.
 */
public final class MessageTable {

    /** 每次读取的历史消息条数 */
    private static final long PAGE_SIZE = 20;

    private RuntimeExceptionDao<Message, Long> dao;

    public MessageTable(ChatDBHelper helper) {
        dao = helper.getRuntimeExceptionDao(Message.class);
    }

    /**
     * Inserts or updates the row by its message id.
     */
    public final void saveMessage(Message message) {
        // Keyed on the message id, so saving the same id again replaces the stored row.
        dao.createOrUpdate(message);
    }

    /**
     * One page of the session's confirmed messages, newest first: those older than offset, or the
     * newest when offset is 0.
     */
    public final List<Message> getMessages(long sessionId, long offset) throws SQLException {
        QueryBuilder<Message, Long> builder = dao.queryBuilder();
        Where<Message, Long> where = builder.where();
        where.eq(Message.SESSION_ID, new SelectArg(sessionId)).and().gt(Message.MESSAGE_ID, new SelectArg(0L));
        // offset is the id of the oldest message already shown. For example, offset 120 returns up
        // to 20 messages with ids below 120, starting at 119.
        if (offset > 0) {
            where.and().lt(Message.MESSAGE_ID, new SelectArg(offset));
        }
        // Descending id with a limit of 20 gives the newest page below offset. An empty list means
        // there is no older history.
        builder.orderBy(Message.MESSAGE_ID, false).limit(PAGE_SIZE);
        return builder.query();
    }

    /**
     * The session's messages not yet confirmed by the server, oldest first; they are shown after
     * the history.
     */
    public final List<Message> getSessionMessages(long sessionId) throws SQLException {
        QueryBuilder<Message, Long> builder = dao.queryBuilder();
        builder.where().eq(Message.SESSION_ID, new SelectArg(sessionId)).and().lt(Message.MESSAGE_ID, new SelectArg(0L));
        // Ordered by creation time, not by id, for the negative-id local messages.
        builder.orderBy(Message.CREATE_TIME, true);
        return builder.query();
    }

    /**
     * True when messages of the session are already stored, so only the latest need fetching.
     */
    public final boolean hasUnreadMessages(long sessionId) throws SQLException {
        QueryBuilder<Message, Long> builder = dao.queryBuilder();
        builder.where().eq(Message.SESSION_ID, new SelectArg(sessionId));
        // Counts confirmed and unconfirmed rows alike.
        return builder.countOf() > 0;
    }

    public final int deleteMessage(long messageId) throws SQLException {
        DeleteBuilder<Message, Long> builder = dao.deleteBuilder();
        // A negative id removes an unconfirmed local message.
        builder.where().eq(Message.MESSAGE_ID, new SelectArg(messageId));
        return builder.delete();
    }

    public final int deleteSessionMessages(long sessionId) throws SQLException {
        DeleteBuilder<Message, Long> builder = dao.deleteBuilder();
        builder.where().eq(Message.SESSION_ID, new SelectArg(sessionId));
        return builder.delete();
    }

    /**
     * Deletes the messages of every session whose id is not in the list.
     */
    public final int deleteMessagesNotIn(List<Long> sessionIds) throws SQLException {
        // Session ids are bound as query arguments rather than written into the SQL.
        List<SelectArg> args = new ArrayList<SelectArg>();
        for (Long sessionId : sessionIds) {
            args.add(new SelectArg(sessionId));
        }
        DeleteBuilder<Message, Long> builder = dao.deleteBuilder();
        builder.where().notIn(Message.SESSION_ID, args);
        return builder.delete();
    }
}
