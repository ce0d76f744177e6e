/*
 * Application entry point that, on startup, activates the AppMetrica SDK with a key from string
 * resources and turns on automatic activity tracking.
 */
package com.gallavik.puzzle;

import android.support.multidex.MultiDexApplication;

import com.dorsarex.FruitJigsawPuzzles.R;
import com.yandex.metrica.YandexMetrica;

public class AppMobile extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// An empty key skips both calls, so the app runs with analytics fully disabled.
		if (!this.getString(R.string.appmetrica_key).isEmpty()) {
			// Инициализация AppMetrica SDK
			YandexMetrica.activate(getApplicationContext(), this.getString(R.string.appmetrica_key));
			// Отслеживание активности пользователей
			YandexMetrica.enableActivityAutoTracking(this);
		}
	}
}
