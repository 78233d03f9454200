/*
 * Stores chat data per account in a local SQLite database, through ORMLite table objects, for chat
 * sessions, chat messages, system sessions and system messages. Each public method checks its
 * arguments, calls switchDatabase with the account to point the shared database and table fields
 * at that account's helper, and then runs its query or update. Writes that touch more than one row
 * or table run between beginTransaction and endTransaction on the shared database field. These are
 * committed only when setTransactionSuccessful is reached, so an SQLException or a zero-row update
 * rolls them back. SQLExceptions are printed and turned into null, empty, false or 0 results.
 */
package com.evdavan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.login.PreferenceStore;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatDataManager {

    /**
     * Shared by every getInstance caller. The public constructor can still create separate
     * managers with their own helper caches, and those have a null context until it is set.
     */
    private static ChatDataManager instance;

    /**
     * Keyed by database name. Each table object keeps a strong reference to its helper, so the
     * entry for the most recently switched account stays reachable while the table fields point at
     * it.
     */
    private Map<String, WeakReference<ChatDBHelper>> helperCache;
    private Context context;
    /**
     * Null until the first switchDatabase call. endTransaction checks for null because of this.
     */
    private SQLiteDatabase database;

    private SessionTable sessionTable;
    private MessageTable messageTable;

    private SystemSessionTable systemSessionTable;
    private SystemMessageTable systemMessageTable;

    public ChatDataManager() {
        helperCache = new HashMap<String, WeakReference<ChatDBHelper>>();
    }

    /**
     * Each call replaces the stored context with the caller's application context. Because only
     * the application context is kept, the static instance never holds an Activity.
     */
    public static synchronized ChatDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDataManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Database name comes from the user id, so each account gets its own file. Helpers are cached
     * under weak references, and a collected helper is recreated on the next switch.
     */
    private synchronized void switchDatabase(Account account) throws SQLException {
        String dbName = ChatTables.chatDbName(account.getUserId());

        WeakReference<ChatDBHelper> ref = helperCache.get(dbName);
        ChatDBHelper chatDBHelper = ref != null ? ref.get() : null;
        if (chatDBHelper == null) {
            chatDBHelper = new ChatDBHelper(context, dbName);
            ref = new WeakReference<ChatDBHelper>(chatDBHelper);
            helperCache.put(dbName, ref);
        }

        // The fields are rebound to this account's helper, so the calls below use its database.
        if (chatDBHelper != null) {
            // New table objects are built on every call, so a table reference taken from an
            // earlier call keeps using the earlier account's helper.
            database = chatDBHelper.getWritableDatabase();
            sessionTable = new SessionTable(chatDBHelper);
            messageTable = new MessageTable(chatDBHelper);
            systemSessionTable = new SystemSessionTable(chatDBHelper);
            systemMessageTable = new SystemMessageTable(chatDBHelper);
        }
    }

    /**
     *  获取系统消息列表
     */
    public final List<SystemSession> getSystemSessions(Account account) {
        // Returns an empty list, not null, when the account is null, the query returns null, or an
        // SQLException is caught.
        List<SystemSession> sessions = new ArrayList<SystemSession>();
        if (account == null) {
            return sessions;
        }
        try {
            switchDatabase(account);
            List<SystemSession> loaded = systemSessionTable.getSessions();
            if (loaded != null) {
                // Sessions are sorted newest first by the createTime of their last message, and
                // sessions with no last message go to the end. Example: last messages at times 200
                // and 100 give the order 200, 100; a session with a null last message comes after
                // both.
                Collections.sort(loaded, new Comparator<SystemSession>() {

                    @Override
                    public int compare(SystemSession sessionOne, SystemSession sessionTwo) {
                        SystemMessage sms = sessionOne.getLastMessage();
                        SystemMessage smr = sessionTwo.getLastMessage();
                        int result = 0;
                        if (sms != null || smr != null) {
                            if (sms == null) {
                                result = 1;
                            } else if (smr == null) {
                                result = -1;
                            } else if (sms.getCreateTime() < smr.getCreateTime()) {
                                result = 1;
                            } else if (sms.getCreateTime() > smr.getCreateTime()) {
                                result = -1;
                            } else {
                                result = 0;
                            }
                        }
                        return result;
                    }
                });
                sessions = loaded;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sessions;
    }

    /**
     *  获取系统消息详情
     */
    public final List<SystemMessage> getSystemMessages(Account account, SystemSession session) {
        // Unlike getSystemSessions, this returns null rather than an empty list on bad input or on
        // failure.
        if (account == null || session == null) {
            return null;
        }
        try {
            switchDatabase(account);
            return systemMessageTable.getSessionMessages(session.getSessionId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  将系统会话下的消息标记为已读
     */
    public final boolean markSystemSessionRead(Account account, SystemSession session) {
        if (account == null || session == null) {
            return false;
        }
        int effectRows = 0;
        try {
            switchDatabase(account);
            // The update matches on sessionId only, so every stored message of the session counts,
            // even ones already read. The result is true whenever the session has at least one
            // stored message.
            effectRows = systemMessageTable.markSessionRead(session.getSessionId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return effectRows > 0;
    }

    /**
     * 获取上次系统消息编号
     */
    public final long getSystemMessageId(Account account, int limit) {
        if (account != null) {
            try {
                switchDatabase(account);
                SystemMessage systemMessage = systemSessionTable.getLatestMessage(limit);
                if (systemMessage != null) {
                    return systemMessage.getMessageId();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    private SystemSession getSystemSession(Account account, long sessionId) {
        if (account != null) {
            try {
                switchDatabase(account);
                return systemSessionTable.getSession(sessionId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     *  保存系统消息
     */
    public final void saveSystemSessions(Account account, List<SystemSession> sessions) {
        if (account == null || sessions == null) {
            return;
        }
        try {
            switchDatabase(account);
            // The per-session lookups below call switchDatabase again with the same account. That
            // resolves to the same cached helper, so they read inside this open transaction.
            database.beginTransaction();

            boolean hasNewMessage = false;
            for (SystemSession session : sessions) {
                List<SystemMessage> messages = session.getSysMessageList();
                // A session with a null or empty message list is skipped entirely and is not
                // saved.
                if (messages == null || messages.isEmpty()) {
                    continue;
                }
                /* unknown session, multiple messages or an unsaved single message: mark as new */
                SystemSession ss = getSystemSession(account, session.getSessionId());
                // Worked cases: an unknown session, or any list of 3 messages, is marked new. A
                // single message with id 42 that has no stored row is also new. A single message
                // that is already stored leaves the flag with whatever value the incoming session
                // carried.
                if (ss == null || messages.size() > 1) {
                    session.setHasNewMessage(true);
                } else if (messages.size() == 1 && getSystemMessage(account, messages.get(0).getMessageId()) == null) {
                    session.setHasNewMessage(true);
                }
                // The first element of the list becomes the last message, whatever its createTime.
                session.setLastMessage(messages.get(0));
                systemSessionTable.saveSession(session);

                for (SystemMessage message : messages) {
                    message.setSessionId(session.getSessionId());
                    if (session.isHasNewMessage()) {
                        // Messages of a session marked new are stored as unread. Otherwise they
                        // keep the read state they arrived with.
                        message.setReadState(false);
                    }
                    systemMessageTable.saveMessage(message);
                }
                if (session.isHasNewMessage()) {
                    hasNewMessage = true;
                }
            }
            if (hasNewMessage) {
                // Set once if any session in the batch was marked new. It is written to
                // preferences, not to the database, so a later rollback does not undo it.
                PreferenceStore.getInstance().getMessageStore().setHasNewMessage(context, true);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path. Without setTransactionSuccessful, the sessions and messages
            // written above are rolled back together.
            endTransaction();
        }
    }

    private SystemMessage getSystemMessage(Account account, long messageId) {
        if (account != null) {
            try {
                switchDatabase(account);
                return systemMessageTable.getMessage(messageId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     *  是否包含未读消息
     */
    public final boolean hasUnreadMessages(Account account, Session session) {
        if (account == null || session == null) {
            return false;
        }
        try {
            switchDatabase(account);
            return messageTable.hasUnreadMessages(session.getSessionId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  保存单条消息
     */
    public final void saveMessage(Account account, Message message) {
        if (account == null || message == null) {
            return;
        }
        try {
            switchDatabase(account);
            messageTable.saveMessage(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除指定会话新消息标记
     */
    public final boolean clearSessionNewMessage(Account account, Session session) {
        if (account == null || session == null) {
            return false;
        }
        boolean result = false;
        try {
            switchDatabase(account);
            database.beginTransaction();
            // The session is saved first so that a row exists for the flag update below. The
            // Session object passed in keeps its in-memory new-message flag.
            sessionTable.saveSession(session);

            int effectRows = sessionTable.clearNewMessage(session.getSessionId());
            result = effectRows > 0;
            // A zero-row update rolls back the save above as well.
            if (result) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     *  保存会话
     */
    public final void updateSession(Account account, Session session) {
        if (account == null || session == null) {
            return;
        }
        try {
            switchDatabase(account);
            database.beginTransaction();
            Session oldSession = sessionTable.getSession(session.getSessionId());
            if (oldSession != null) {
                // Keeps the pin state and pin time already stored, so saving a session that
                // arrives without them does not unpin it.
                session.setTop(oldSession.isTop());
                session.setTopTime(oldSession.getTopTime());
            }
            sessionTable.saveSession(session);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
            }
    }

    /**
     *  删除和更新会话列表
     */
    public final void replaceSessions(Account account, List<Session> sessions) {
        if (account == null || sessions == null) {
            return;
        }
        try {
            switchDatabase(account);
            database.beginTransaction();

            // Example: stored sessions 1, 2, 3 and incoming sessions 2, 4. Sessions 1 and 3 and
            // their messages are deleted, 2 keeps its stored pin state, and 4 is inserted.
            List<Long> sessionIds = new ArrayList<Long>();
            for (Session session : sessions) {
                Session oldSession = sessionTable.getSession(session.getSessionId());
                if (oldSession != null) {
                    session.setTop(oldSession.isTop());
                    session.setTopTime(oldSession.getTopTime());
                }
                sessionIds.add(session.getSessionId());
            }
            // Messages are deleted before sessions, and both use the same id list, so no messages
            // of a removed session remain. All of this happens in the same transaction as the
            // saves below.
            messageTable.deleteMessagesNotIn(sessionIds);
            sessionTable.deleteSessionsNotIn(sessionIds);

            for (Session session : sessions) {
                sessionTable.saveSession(session);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    /**
     *  更新会话消息
     */
    public final boolean saveLastMessage(Account account, Session session, Message lastMessage) {
        if (account == null || session == null || lastMessage == null) {
            return false;
        }
        boolean result = false;
        try {
            switchDatabase(account);
            database.beginTransaction();
            sessionTable.saveSession(session);

            Gson gson = new Gson();
            // The whole Message is stored as a Gson JSON string in the session's lastMessage
            // column. The saveSession call above ensures the row exists first.
            int effectRows = sessionTable.updateLastMessage(session.getSessionId(), gson.toJson(lastMessage));
            result = effectRows > 0;
            if (result) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     *  更新会话主题
     */
    public final boolean updateSubject(Account account, Session session, String subject) {
        if (account == null || session == null || TextUtils.isEmpty(subject)) {
            return false;
        }
        boolean result = false;

        try {
            switchDatabase(account);
            database.beginTransaction();
            // The row is first saved with the old subject and then updated to the new one. The
            // in-memory session also receives the new subject.
            sessionTable.saveSession(session);
            session.setSubject(subject);
            int effectRows = sessionTable.updateSubject(session.getSessionId(), subject);
            result = effectRows > 0;
            if (result) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     *  设置会话置顶状态
     */
    public final boolean setSessionTop(Account account, Session session, boolean isTop) {
        if (account == null || session == null) {
            return false;
        }
        boolean result = false;

        try {
            switchDatabase(account);
            database.beginTransaction();
            sessionTable.saveSession(session);
            session.setTop(isTop);

            // When pinning, updateTop also records the current time as topTime. Unpinning leaves
            // the stored topTime unchanged.
            int effectRows = sessionTable.updateTop(session.getSessionId(), isTop);
            result = effectRows > 0;
            if (result) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * 清除系统会话列表 新消息标记
     */
    public final boolean clearSystemSessionNewMessage(Account account, SystemSession session) {
        if (account == null || session == null) {
            return false;
        }
        boolean result = false;
        try {
            switchDatabase(account);
            database.beginTransaction();
            // The flag is cleared in memory before saving, so the saved row already holds false.
            // The transaction is committed whatever the update count, and the result only reports
            // whether the update matched a row.
            session.setHasNewMessage(false);
            systemSessionTable.saveSession(session);

            int effectRows = systemSessionTable.clearNewMessage(session.getSessionId());
            result = effectRows > 0;
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     *  获取置顶会话
     */
    public final List<Session> getTopSessions(Account account) {
        // Returns null, not an empty list, for a null account or on failure. The list is ordered
        // by pin time, most recent first.
        List<Session> sessions = null;
        if (account != null) {
            try {
                switchDatabase(account);
                sessions = sessionTable.getTopSessions();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sessions;
    }

    /**
     *  获取非置顶会话
     */
    public final List<Session> getSessions(Account account) {
        List<Session> sessions = null;
        if (account != null) {
            try {
                switchDatabase(account);
                // No order is requested for this query.
                sessions = sessionTable.getUnpinnedSessions();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sessions;
    }

    /**
     *  获取消息列表
     */
    public final List<Message> getMessages(Account account, Session session, long offset) {
        List<Message> messages = null;
        if (account != null && session != null) {
            try {
                switchDatabase(account);
                messages = messageTable.getMessages(session.getSessionId(), offset);
                if (messages != null) {
                    // Sorted by ascending messageId, for example ids 7, 3, 5 become 3, 5, 7.
                    // Comparing instead of subtracting avoids long-to-int overflow.
                    Collections.sort(messages, new Comparator<Message>() {
                        @Override
                        public int compare(Message lhs, Message rhs) {
                            return lhs.getMessageId() > rhs.getMessageId() ? 1 : (lhs.getMessageId() < rhs.getMessageId() ? -1 : 0);
                        }
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * 获取回话的所有消息
     */
    public final List<Message> getSessionMessages(Account account, Session session) {
        if (account == null || session == null) {
            return null;
        }
        try {
            switchDatabase(account);
            return messageTable.getSessionMessages(session.getSessionId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除回话
     */
    public final void deleteSession(Account account, Session session) {
        if (account == null || session == null) {
            return;
        }
        try {
            switchDatabase(account);
            database.beginTransaction();
            // Messages are removed before their session, in one transaction, so the session and
            // its messages are deleted together or not at all.
            messageTable.deleteSessionMessages(session.getSessionId());
            sessionTable.deleteSession(session.getSessionId());
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    public final void deleteMessage(Account account, Message message) {
        if (account == null || message == null) {
            return;
        }
        try {
            switchDatabase(account);
            messageTable.deleteMessage(message.getMessageId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public final void saveMessages(Account account, List<Message> messages) {
        if (account == null || messages == null) {
            return;
        }
        try {
            switchDatabase(account);
            // Each message is saved on its own, outside a transaction. A failure partway leaves
            // the earlier messages saved.
            for (Message message : messages) {
                messageTable.saveMessage(message);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     *  清除会话消息
     */
    public final void clearLastMessage(Account account, Session session) {
        if (account == null || session == null) {
            return;
        }
        try {
            switchDatabase(account);
            database.beginTransaction();
            // Clearing the last message and deleting the messages share one transaction, so the
            // session is never left empty while its messages remain.
            session.setLastMessage(null);
            sessionTable.saveSession(session);
            /**
             * 删除 Message 中 session 下的消息
             */
            messageTable.deleteSessionMessages(session.getSessionId());
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
    }

    private void endTransaction() {
        if (database != null) {
            database.endTransaction();
        }
    }
}
