package com.obmenia.ligier;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the model classes that reach the DBHelper on their own.
 */
public class ObmeniaLigierApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
