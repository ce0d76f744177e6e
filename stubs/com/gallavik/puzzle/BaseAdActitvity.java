/*
 * Stand-in for the ad base activity: no ad network is built into this project.
 * showAd() only logs where the real one shows an interstitial ad.
 */
package com.gallavik.puzzle;

import android.app.Activity;
import android.util.Log;

public class BaseAdActitvity extends Activity {

	private static final String TAG = "BaseAdActitvity";

	public void showAd() {
		Log.i(TAG, "interstitial ad would show here");
	}
}
