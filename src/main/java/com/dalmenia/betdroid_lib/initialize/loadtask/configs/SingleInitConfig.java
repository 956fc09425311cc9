package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

import android.content.Context;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;

/** Settings that hold for the whole run of the app. */
public class SingleInitConfig {

    /**
     * Created with the class; one instance serves the whole process.
     */
    private static final SingleInitConfig INSTANCE = new SingleInitConfig();

    public static SingleInitConfig instance() {
        return INSTANCE;
    }

    /** True when the app runs as a stadium kiosk, where logins are not tracked. */
    public boolean checkCurrentStateIsStadium(Context context) {
        // Reads the brand configuration on each call, so a change to stadiumMode shows at once.
        return AppConfig.instance().stadiumMode;
    }
}
