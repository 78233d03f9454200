/*
 * Stores chat sessions and messages per account through the ChatDataManager singleton and reads
 * them back. One test pages through a session's history the way MessageFragment does; the other
 * replaces the session list and checks what survives. The tests use different user ids, 501 and
 * 502, so the data of one doesn't show up in the other.
 */
package com.evdavan.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatDataManagerTest {

    /**
     * A singleton over the application; the stored data is keyed by the account passed to each
     * call.
     */
    private final ChatDataManager chat = ChatDataManager.getInstance(RuntimeEnvironment.getApplication());

    private static Account account(int userId) {
        Account account = new Account();
        account.setUserId(userId);
        return account;
    }

    private static Session session(long id) {
        Session session = new Session();
        session.setSessionId(id);
        return session;
    }

    private static Message message(long sessionId, long id) {
        Message message = new Message();
        message.setSessionId(sessionId);
        message.setMessageId(id);
        return message;
    }

    /**
     * 会话的历史消息按页读：每页从旧到新，页页相接，不缺不重，不含别的会话和未确认（负编号）的消息
     */
    @Test
    public void historyPagesAreOldestFirstWithoutGapsOrRepeats() {
        Account account = account(501);
        List<Message> saved = new ArrayList<Message>();
        List<Long> expected = new ArrayList<Long>();
        // Even ids from 2 to 90 give 45 messages in session 7, all of which the page reads must
        // return.
        for (long id = 2; id <= 90; id += 2) {
            saved.add(message(7, id));
            expected.add(id);
        }
        // Message 51 belongs to session 8 and -3 is unconfirmed, so neither may appear in session
        // 7's history.
        saved.addAll(Arrays.asList(message(8, 51), message(7, -3)));
        chat.saveMessages(account, saved);

        List<Long> read = new ArrayList<Long>();
        // 与 MessageFragment 一样，以已读到的最早一条为下一页的起点
        for (List<Message> page = chat.getMessages(account, session(7), 0); !page.isEmpty();
                page = chat.getMessages(account, session(7), page.get(0).getMessageId())) {
            List<Long> ids = new ArrayList<Long>();
            for (Message message : page) {
                ids.add(message.getMessageId());
            }
            // Later pages are older, so each page is put in front. The result runs 2, 4, …, 90
            // only if the pages neither overlap nor skip.
            read.addAll(0, ids);
        }
        assertEquals(expected, read);
    }

    /**
     * 服务器不再列出的会话连同其消息被删除，仍列出的会话保留置顶
     */
    @Test
    public void replaceSessionsDropsUnlistedSessionsAndKeepsPinning() {
        Account account = account(502);
        // Three sessions, each with one message: 101, 102 and 103.
        for (long id = 1; id <= 3; id++) {
            chat.updateSession(account, session(id));
            chat.saveMessage(account, message(id, 100 + id));
        }
        chat.setSessionTop(account, session(2), true);

        // The server's list names sessions 2 and 4, so sessions 1 and 3 are not in it.
        chat.replaceSessions(account, Arrays.asList(session(2), session(4)));

        // Session 2 stays pinned and appears only among the top sessions, while the new session 4
        // is the only unpinned one.
        assertEquals(2, chat.getTopSessions(account).get(0).getSessionId());
        assertEquals(1, chat.getTopSessions(account).size());
        assertEquals(4, chat.getSessions(account).get(0).getSessionId());
        assertEquals(1, chat.getSessions(account).size());
        // Session 1's messages went with it, and session 2 keeps its one message.
        assertTrue(chat.getMessages(account, session(1), 0).isEmpty());
        assertEquals(1, chat.getMessages(account, session(2), 0).size());
    }
}
