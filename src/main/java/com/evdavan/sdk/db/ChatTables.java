/*
 * Holds the per-user chat database name pattern and the four entity classes that ChatDBHelper
 * turns into tables.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;

public final class ChatTables extends OrmLiteConfigUtil {
    /**
     * %d is replaced with the user id; for example userId 42 gives "evdavan_sdk_chat_42_1.db".
     */
    public static String chatDbNameFormat = "evdavan_sdk_chat_%d_1.db";
    public static Class<?>[] chatClasses = new Class[] {
            Session.class,
            Message.class,
            SystemSession.class,
            SystemMessage.class
    };

    /**
     * String.format uses the default locale, so the digits inserted for %d follow that locale.
     */
    public static String chatDbName(long userId) {
        return String.format(chatDbNameFormat, userId);
    }

}
