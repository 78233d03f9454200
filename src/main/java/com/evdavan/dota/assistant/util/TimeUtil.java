/*
 * Turns a past time in epoch seconds into a relative Chinese label, measured from a current time
 * given in milliseconds.
 */
package com.evdavan.dota.assistant.util;

import java.text.SimpleDateFormat;

public class TimeUtil{

    public static String getFormatTime(long curMillis,long pastSec){
        // Milliseconds are divided down to seconds before subtracting; a pastSec in the future
        // gives a negative value, which falls into "刚刚".
        long sec = curMillis / 1000 - pastSec;
        StringBuffer _timeBuffer = new StringBuffer();
        if(sec < 60){
            _timeBuffer.append("刚刚");
        }else if(sec >= 60 && sec < 60*60){
            _timeBuffer.append(sec / 60).append("分钟前");
        }else if(sec >= 60*60 && sec < 60*60*24){
            // E.g. sec = 7200 gives 7200/60/60 = 2, "2小时前"; 86400 seconds or more falls through to
            // the yyyy-MM-dd date of pastSec.
            _timeBuffer.append(sec/60/60).append("小时前");
        }else{
            _timeBuffer.append(new SimpleDateFormat("yyyy-MM-dd").format(pastSec * 1000));
        }
        return _timeBuffer.toString();
    }
}
