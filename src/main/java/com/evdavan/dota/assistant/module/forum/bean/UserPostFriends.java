/*
 * Gson target for the user summary: whether their threads have new replies, their ticket count,
 * how many users they follow and how many follow them, and whether they can sign in today.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 返回用户信息
 */
public class UserPostFriends {

    /**
     * 是否有新帖子回复
     */
    @Expose
    @SerializedName(value="my_posting_new_reply")
    public boolean hasNewReply;

    /**
     * 用户虎符
     */
    @Expose
    @SerializedName(value="tiger_ticket_count")
    public int tigerTicketCount;

    /**
     * 我关注的个人的数量
     */
    @Expose
    @SerializedName(value="myfollows_number")
    public int followsNumber;

    /**
     * 关注我的个人数量
     */
    @Expose
    @SerializedName(value="followed_me_number")
    public int followedNumber;
    /**
     * 是否可以签到
     */
    @Expose
    @SerializedName(value="can_signed_in")
    public boolean canSignIn;


    @Override
    public String toString() {
        // Prints all five fields for logging.
        return "UserPostFriends [hasNewReply=" + hasNewReply + ", tigerTicketCount=" + tigerTicketCount + ", followsNumber=" + followsNumber + ", followedNumber=" + followedNumber + ", canSignIn=" + canSignIn + "]";
    }
}
