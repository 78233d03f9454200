/*
 * Incoming friend request extending AbsFriend: Gson fills the request message and an invite time,
 * and agreeState tracks the user's answer locally.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FriendRequest extends AbsFriend{
    @Expose
    @SerializedName("inviteMsg")
    private String requestMsg;
    @Expose
    @SerializedName("inviteTime")
    private long time;

    public enum AgreeState{
        DEFAULT, AGREE, DENY;
    }
    private AgreeState agreeState = AgreeState.DEFAULT;

    public AgreeState getAgreeState() {
        return agreeState;
    }

    public void setAgreeState(AgreeState agreeState) {
        this.agreeState = agreeState;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    /**
     * Appends the parent's toString output after this class's fields.
     */
    @Override
    public String toString() {
        return "FriendRequest{" +
                "requestMsg='" + requestMsg + '\'' +
                ", agreeState=" + agreeState +
                "} " + super.toString();
    }
}
