/*
 * Gson bean for a draw reply, in which JSON "status" fills isWin and "lottery_left" fills the
 * count returned by getLeftTime.
 */
package com.evdavan.dota.assistant.module.welfare.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Award {
    @Expose
    @SerializedName(value="status")
    private boolean isWin;
    @Expose
    @SerializedName(value="lottery_left")
    private int lotteryLeft;

    
    
    public boolean isWin() {
        return isWin;
    }
    public void setWinStatus(boolean isSuccess){
        isWin=isSuccess;
    }
    /**
     * Despite its name, returns the remaining lottery count rather than a time.
     */
    public int getLeftTime() {
        return lotteryLeft;
    }
    public void setLeftTime(int leftTime) {
        this.lotteryLeft= leftTime;
    }
    
}
