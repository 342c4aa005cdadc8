/*
 * Stand-in for ActiveAndroid, which no registry serves: a small replacement over
 * android.database.sqlite with only the members that the app calls.
 */
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Opens the app's database when the app starts.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
