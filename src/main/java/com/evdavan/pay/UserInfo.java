/*
 * Mutable holder for the user id and token. BasePayManager.prepareOrder fills it, and the pay
 * tasks pass it to PayApi. toString prints both values, the token included.
 */
package com.evdavan.pay;

final public class UserInfo {
    private long userId;
    private String userToken;

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public final String getUserToken() {
        return userToken;
    }

    @Override
    public final String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
