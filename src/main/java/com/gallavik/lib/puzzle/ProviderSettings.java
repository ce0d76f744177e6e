/*
 * Wraps one private SharedPreferences file with typed getters and setters for game progress, the
 * saved board and the player's options. Each getter reads one fixed key and returns a built-in
 * default until that key is written. Each setter stores its key with apply(), so later reads see
 * the new value at once while the disk write happens in the background. A wrapper holds nothing
 * but the preferences handle, so every instance made with from() reads and writes the same values.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.content.SharedPreferences;

/** The player's settings and the saved game, kept in SharedPreferences */
public class ProviderSettings {

	/**
	 * The file name for all keys below; renaming it leaves old values behind and every getter
	 * falls back to its default.
	 */
	private static final String PREFERENCES = "puzzle_settings";

	private final SharedPreferences mPreferences;

	private ProviderSettings(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new wrapper on each call; this is cheap because the platform hands back the same
	 * cached preferences object for the same name.
	 */
	public static ProviderSettings from(Context context) {
		return new ProviderSettings(context);
	}

	// Game

	public int getNumOfLevel() {
		// Returns 1 until setNumOfLevel has stored a value.
		return mPreferences.getInt("numOfLevel", 1);
	}

	public void setNumOfLevel(int numOfLevel) {
		mPreferences.edit().putInt("numOfLevel", numOfLevel).apply();
	}

	public int getMaxLevel() {
		return mPreferences.getInt("maxLevel", 1);
	}

	public void setMaxLevel(int maxLevel) {
		mPreferences.edit().putInt("maxLevel", maxLevel).apply();
	}

	public boolean getAllLevelCompleted() {
		return mPreferences.getBoolean("allLevelCompleted", false);
	}

	public void setAllLevelCompleted(boolean allLevelCompleted) {
		mPreferences.edit().putBoolean("allLevelCompleted", allLevelCompleted).apply();
	}

	// 1 - game, 2 - settings
	public int getCurrentActivity() {
		return mPreferences.getInt("currentActivity", 1);
	}

	public void setCurrentActivity(int currentActivity) {
		mPreferences.edit().putInt("currentActivity", currentActivity).apply();
	}

	// Passed levels and their complexities, ';'-separated
	public String getLevels() {
		// The default is the literal text "null;", not a Java null, so an empty record still comes
		// back as a string with one ';'-ended entry.
		return mPreferences.getString("levels", "null;");
	}

	public void setLevels(String levels) {
		mPreferences.edit().putString("levels", levels).apply();
	}

	public String getComlex() {
		// Reads the "complex" key written by setComplex, with the same "null;" default as the
		// levels record.
		return mPreferences.getString("complex", "null;");
	}

	public void setComplex(String complex) {
		mPreferences.edit().putString("complex", complex).apply();
	}

	// Saved board: number of pieces (-1 while none) and the piece at each place
	public int getPuzzleSize() {
		// Returns -1 while no board has been saved.
		return mPreferences.getInt("puzzleSize", -1);
	}

	public void setPuzzleSize(int puzzleSize) {
		mPreferences.edit().putInt("puzzleSize", puzzleSize).apply();
	}

	/**
	 * The key is used exactly as given and lives in the same file as the named settings, so a
	 * piece key equal to one of them would overwrite that setting.
	 */
	public int getPiece(String key, int defaultPiece) {
		return mPreferences.getInt(key, defaultPiece);
	}

	public void setPiece(String key, int piece) {
		mPreferences.edit().putInt(key, piece).apply();
	}

	public boolean getNeedNewPartition() {
		// Returns true until false has been stored with setNeedNewPartition.
		return mPreferences.getBoolean("needNewPartition", true);
	}

	public void setNeedNewPartition(boolean needNewPartition) {
		mPreferences.edit().putBoolean("needNewPartition", needNewPartition).apply();
	}

	// Settings

	// Pieces per side when the complexity is not automatic
	public int getComplexity() {
		// Returns 4 until setComplexity has stored a value.
		return mPreferences.getInt("complexity", 4);
	}

	public void setComplexity(int complexity) {
		mPreferences.edit().putInt("complexity", complexity).apply();
	}

	public boolean getAutoComplexity() {
		return mPreferences.getBoolean("autoComplexity", true);
	}

	public void setAutoComplexity(boolean autoComplexity) {
		mPreferences.edit().putBoolean("autoComplexity", autoComplexity).apply();
	}

	// 1 - on, 0 - off
	public int getSound() {
		return mPreferences.getInt("sound", 1);
	}

	public void setSound(int sound) {
		mPreferences.edit().putInt("sound", sound).apply();
	}

	// 0 - Drag, 1 - Touch
	public int getMove() {
		return mPreferences.getInt("move", 0);
	}

	public void setMove(int move) {
		mPreferences.edit().putInt("move", move).apply();
	}

	// 0 - auto, 1 - portrait, 2 - landscape
	public int getRotation() {
		return mPreferences.getInt("rotation", 0);
	}

	public void setRotation(int rotation) {
		mPreferences.edit().putInt("rotation", rotation).apply();
	}

	public int getDownload() {
		// Returns 0 until setDownload has stored a value.
		return mPreferences.getInt("download", 0);
	}

	public void setDownload(int download) {
		mPreferences.edit().putInt("download", download).apply();
	}
}
