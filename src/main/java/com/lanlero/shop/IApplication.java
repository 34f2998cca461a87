/*
 * Application subclass that stores the application context in a static field during onCreate, so
 * the field is null until then.
 */
package com.lanlero.shop;

import android.app.Application;
import android.content.Context;

public class IApplication extends Application {
	public static Context appContext;


	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
