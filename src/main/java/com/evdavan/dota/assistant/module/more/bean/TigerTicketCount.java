/*
 * Gson bean holding only the count from "tiger_ticket_count", with a toString that prints it.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 老虎币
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
