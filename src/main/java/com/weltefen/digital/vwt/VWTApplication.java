/*
 * Application subclass that prepares the shared text-to-speech helper when the process starts and
 * asks it to clean up in onTerminate.
 */
package com.weltefen.digital.vwt;

import android.app.Application;

import com.weltefen.digital.vwt.tracking.TTSHelper;

public class VWTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TTSHelper.prepareInstance(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        TTSHelper.getInstance(getApplicationContext()).cleanTTS();
        super.onTerminate();
    }
}
