/*
 * Sets up the image loader once when the application process starts, and offers a static shutdown
 * that releases it and ends the process.
 */
package com.evdavan.dota.assistant.common;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    /**
     * Static guard, so appInit calls ImageWorkerManager.init at most once until appRelase resets
     * it.
     */
    private static boolean mIsInit = false;

    @Override
    public void onCreate() {
    	appInit(this);
        super.onCreate();
    }

    private void appInit(Context context) {
        if(!mIsInit){
        	// 加载框架初始化
            ImageWorkerManager.init(context);
            mIsInit = true;
        }
    }

    public static void appRelase() {
        mIsInit = false;

        ImageWorkerManager.release();

        // The process ends right after the cache is closed, so no code after an appRelase call
        // runs.
        System.exit(0);
    }
}
