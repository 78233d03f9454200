/*
 * Game invitation extending AbsFriend. Gson fills a message, game id, url, package name, invite
 * time and game name, and agreeState records the user's answer locally as ACCEPT or IGNORE.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameInvite extends  AbsFriend {
    @Expose
    @SerializedName("inviteMsg")
    private String inviteMsg;
    /**
     * Boxed Long, so it stays null when the JSON has no gameId; unboxing a null result into long
     * throws.
     */
    @Expose
    @SerializedName("gameId")
    private Long gameId;
    @Expose
    @SerializedName("gameUrl")
    private String gameUrl;
    @Expose
    @SerializedName("packageName")
    private String packageName;
    /**
     * Also boxed, and null when the JSON has no inviteTime key.
     */
    @Expose
    @SerializedName("inviteTime")
    private Long inviteTime;
    @Expose
    @SerializedName("gameName")
    private String gameName;

    public enum AgreeState {
        DEFAULT, ACCEPT, IGNORE;
    }

    private AgreeState agreeState = AgreeState.DEFAULT;

    public AgreeState getAgreeState() {
        return agreeState;
    }

    public void setAgreeState(AgreeState agreeState) {
        this.agreeState = agreeState;
    }

    public Long getGameId() {
        return gameId;
    }

    public void setGameId(Long gameId) {
        this.gameId = gameId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Long getInviteTime() {
        return inviteTime;
    }

    public void setInviteTime(Long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }


    /**
     * Shows only this class's fields and agreeState, with nothing from AbsFriend.
     */
    @Override
    public String toString() {
        return "GameInvite{" +
                "inviteMsg='" + inviteMsg + '\'' +
                ", gameId=" + gameId +
                ", gameUrl='" + gameUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", inviteTime=" + inviteTime +
                ", gameName='" + gameName + '\'' +
                ", agreeState=" + agreeState +
                '}';
    }
}
