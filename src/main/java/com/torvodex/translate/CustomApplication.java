package com.torvodex.translate;

import android.app.Application;

public class CustomApplication extends Application {
	private static CustomApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set once the application exists, so it stays null before onCreate.
		instance = this;
	}
}
