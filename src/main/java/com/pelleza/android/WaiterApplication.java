/*
 * Application subclass whose onCreate only defers to the ActiveAndroid Application.
 */
package com.pelleza.android;

import com.activeandroid.app.Application;

public class WaiterApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
