/*
 * Gson target holding only the user's ticket count, read from "tiger_ticket_count".
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 返回个人虎符数
 * 
 */
public class TigerTicketCount {

    @Expose
    @SerializedName("tiger_ticket_count")
    public int tigerTicketCount;
    
    
    @Override
    public String toString() {
        return "TigerTicketCount [tigerTicketCount=" + tigerTicketCount + "]";
    }
}
