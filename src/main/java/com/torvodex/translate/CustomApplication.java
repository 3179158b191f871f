package com.torvodex.translate;

import android.app.Application;

public class CustomApplication extends Application {
	private static CustomApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set once the application exists, so it stays null before onCreate.
		instance = this;
		// speech plays at the speed stored in Settings, also after a restart
		String speed = AppUtils.getPreference(this, "Settings", "TTS_Speed");
		if (!speed.isEmpty()) TranslationView.setSpeechRate(Integer.parseInt(speed));
	}
}
