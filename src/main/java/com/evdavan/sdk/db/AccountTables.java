/*
 * Lists the entity classes whose tables AccountDBHelper creates, here only Account.
 */
package com.evdavan.sdk.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.evdavan.sdk.bean.Account;

public final class AccountTables extends OrmLiteConfigUtil {
    public static Class<?>[] accountClasses = new Class[] {
            Account.class
    };

}
