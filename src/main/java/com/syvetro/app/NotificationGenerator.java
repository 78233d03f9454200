/*
 * Decides whether to show a reminder for a named service and spaces reminders further apart each
 * time. The schedule, a next-due time in milliseconds and an index into an interval sequence,
 * lives in private shared preferences under the service name; showNotification reads it,
 * calculateNext advances and saves it, and reset erases it.
 */
package com.syvetro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;

public class NotificationGenerator {

    public interface IntervalGenerator {
        public int getInterval(int index);
    }

    private static class FibonacciGenerator implements IntervalGenerator {
        /**
         * Intervals in days; the trailing -1 marks the end of the sequence.
         */
        private static int[] array = new int[]{1,1,2,3,5,8,13,21,34,55,89,-1};

        @Override
        public int getInterval(int index) {
            if(index >=0&& index<=11)
                return array[index];
            return -1;
        }
    }

    private static final String PREF_NAME = "notificationGen";
    private static final long DAY = 1000*60*60*24;
    private static final FibonacciGenerator sFibGenerator = new FibonacciGenerator();
    private final String mServiceName;
    private final SharedPreferences mPreferences;
    private IntervalGenerator mGenerator;
    private int mIndex;
    private long mNextDate;

    public NotificationGenerator(Context context, String serviceName){
        this(context, serviceName, sFibGenerator);
    }

    public NotificationGenerator(Context context, String serviceName, IntervalGenerator generator){
        mGenerator = generator;
        mServiceName = serviceName;

        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // stored as "nextDate,index"
        String data = mPreferences.getString(mServiceName, "");
        if (!TextUtils.isEmpty(data)){
            // Splits at the first comma, so "86400000,0" gives a next date of 86400000 and index
            // 0.
            mNextDate = Long.valueOf(data.substring(0, data.indexOf(",")));
            mIndex = Integer.valueOf(data.substring(data.indexOf(",")+1, data.length()));
        }
        else{
            mIndex = -1;
            mNextDate = -1;
        }
    }

    public boolean showNotification(){
        boolean result = true;
        if (mNextDate != -1)
        {
            // -1 means never scheduled, so it shows; 0 means the sequence ran out, so it stays
            // hidden until reset; any other value shows once the current time reaches it.
            if (mNextDate == 0){
                result = false;
            }
            else{
                long currentDate = new Date().getTime();
                if (mNextDate > currentDate){
                    result = false;
                }
            }
        }
        return result;
    }

    public void reset(){
        mPreferences.edit().remove(mServiceName).commit();
        mIndex = -1;
        mNextDate = -1;
    }

    public void calculateNext(){
        mIndex ++;

        // Starting from -1, the first call uses index 0, one day ahead; index 5 gives 8 days; from
        // index 11 on the interval is -1, so the next date becomes 0.
        mNextDate =
                mGenerator.getInterval(mIndex)==-1
                        ?
                        0
                        :
                        new Date().getTime()+mGenerator.getInterval(mIndex)*DAY;
        mPreferences.edit().putString(mServiceName, String.format("%d,%d", mNextDate, mIndex)).commit();
    }
}
