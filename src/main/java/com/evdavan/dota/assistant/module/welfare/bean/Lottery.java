/*
 * Gson bean for a lottery status reply: "status" maps by the field's own name, "continue" fills
 * isContinue because continue cannot be a Java field name, and "lottery_left" holds the remaining
 * count.
 */
package com.evdavan.dota.assistant.module.welfare.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Lottery {
    @Expose
    private boolean status;
    @Expose
    @SerializedName(value = "continue")
    private boolean isContinue;
    @Expose
    @SerializedName(value = "lottery_left")
    private int lotteryLeft;
    
    /**
     * Returns the same status field as isStatus.
     */
    public boolean isWin() {
        return status;
    }
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public boolean isContinue() {
        return isContinue;
    }
    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }
    public int getLotteryLeft() {
        return lotteryLeft;
    }
    public void setLotteryLeft(int lotteryLeft) {
        this.lotteryLeft = lotteryLeft;
    }

}
