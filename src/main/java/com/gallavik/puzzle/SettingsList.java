/*
 * Hosts the settings screen inflated from R.layout.ac_settings. When the user presses back, it
 * hands the view's chosen parameters to the caller as a RESULT_OK result under
 * GameActivity.OUTPUT_PARAMS. Pause and leave-hint events are passed on to the view.
 */
package com.gallavik.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsarex.FruitJigsawPuzzles.R;
import com.gallavik.lib.puzzle.view.SettingsView;

public class SettingsList extends Activity {

	private SettingsView mSettingsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSettingsView = (SettingsView) getLayoutInflater().inflate(R.layout.ac_settings, null);
		setContentView(mSettingsView);
	}

	//отслеживаем нажатие кнопки назад: возвращаем выбранные настройки в игру
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(GameActivity.OUTPUT_PARAMS, mSettingsView.getParams());
		// The result must be set before super.onBackPressed finishes the activity, or it would not
		// reach the caller.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();

		mSettingsView.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		mSettingsView.onUserLeaveHint();
	}
}
