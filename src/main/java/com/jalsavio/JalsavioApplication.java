/*
 * Initializes the Analytics helper once per process, before any activity is created.
 */
package com.jalsavio;

import android.app.Application;

import com.jalsavio.utils.Analytics;

public class JalsavioApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Analytics.initialize(this);
    }
}
