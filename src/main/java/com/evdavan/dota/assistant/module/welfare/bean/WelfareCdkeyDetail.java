/*
 * Gson bean for one welfare item, used by both the list and the detail requests, with snake_case
 * JSON keys mapped onto public fields and a nested list of winners.
 */
package com.evdavan.dota.assistant.module.welfare.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelfareCdkeyDetail {

    /**
     * One entry of "winner_list"; with no SerializedName, username and time bind to JSON keys of
     * the same names, and toString prints both.
     */
    public static class Winner{
        @Expose
        public String username;
        @Expose
        public long time;
        @Override
        public String toString() {
            return "Winner [username=" + username + ", time=" + time + "]";
        }
        
    }

    @Expose
    @SerializedName(value = "welfare_id")
    public String welfareId;

    @Expose
    @SerializedName(value = "name")
    public String name;
    @Expose
    @SerializedName(value = "description")
    public String description;
    @Expose
    @SerializedName(value = "pic_url")
    public String picUrl;
    @Expose
    @SerializedName(value = "total_number")
    public int totalNumber;
    @Expose
    @SerializedName(value = "left")
    public int left;
    @Expose
    @SerializedName(value = "is_over")
    public boolean isOver;
    /**
     * Gson leaves this null when the reply has no "winner_list" key.
     */
    @Expose
    @SerializedName(value = "winner_list")
    public List<Winner> winners;
}
