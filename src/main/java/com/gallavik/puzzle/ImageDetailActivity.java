/*
 * Shows the pictures listed in the game's asset folder one at a time in a full-screen ImageView.
 * Each tap steps to the next picture and wraps back to the first after the last. onCreate lists
 * the folder, and showImage loads the chosen file and records its index in mCurrent, which the tap
 * handler reads.
 */
package com.gallavik.puzzle;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

//галерея: картинки набора по одной, нажатие показывает следующую
public class ImageDetailActivity extends Activity {

	private static final String TAG = ImageDetailActivity.class.getSimpleName();

	private ImageView mImageView;

	private String[] mImages;

	private int mCurrent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mImageView = new ImageView(this);
		mImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The modulo wraps the index: with 3 images, a tap on index 2 shows index 0.
				showImage((mCurrent + 1) % mImages.length);
			}
		});
		setContentView(mImageView);

		try {
			mImages = getAssets().list(GameActivity.IMAGES_GAME_PATH);
		} catch (IOException e) {
			Log.e(TAG, "IOException = " + e.getMessage());
			// An empty array keeps mImages non-null, so the length check below still works.
			mImages = new String[0];
		}
		// A picture is loaded only when the folder holds at least one file.
		if (mImages.length > 0) {
			showImage(0);
		}
	}

	private void showImage(int index) {
		mCurrent = index;
		try {
			InputStream istr = getAssets().open(GameActivity.IMAGES_GAME_PATH + "/" + mImages[index]);
			mImageView.setImageBitmap(BitmapFactory.decodeStream(istr));
			istr.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException = " + e.getMessage());
		}
	}
}
