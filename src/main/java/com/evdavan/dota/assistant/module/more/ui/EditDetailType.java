/*
 * Lists the kinds of user detail that can be edited, one constant per field.
 */
package com.evdavan.dota.assistant.module.more.ui;

public enum EditDetailType {
    NICK_NAME, REAL_NAME, MOBILE, QQ, ADDRESS,
}
