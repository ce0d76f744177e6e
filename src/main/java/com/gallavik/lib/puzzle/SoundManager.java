package com.gallavik.lib.puzzle;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** The game's short sounds, each loaded under an index; silent while the sound setting is off */
public class SoundManager {

	/**
	 * Set by initSounds, which must run before addSound or playSound.
	 */
	private Context mContext;
	private SoundPool mSoundPool;
	private final SparseIntArray mSounds = new SparseIntArray();

	// Prepares the pool
	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool.Builder()
				.setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
	}

	// Loads a raw sound under an index
	public void addSound(int index, int resId) {
		// SoundPool loads in the background, so a play right after this may stay silent; adding an
		// index again replaces its sound.
		mSounds.put(index, mSoundPool.load(mContext, resId, 1));
	}

	// Plays the sound of an index
	public void playSound(int index) {
		// The setting is read on every play, so switching sound off takes effect without
		// reloading.
		if (ProviderSettings.from(mContext).getSound() == 0) {
			return;
		}
		// An index never added gives 0 here, which is no loaded sound, so nothing plays.
		mSoundPool.play(mSounds.get(index), 1, 1, 1, 0, 1);
	}
}
