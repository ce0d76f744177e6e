package com.gallavik.lib.puzzle.game;

/** Game events that GameView hands to the screen that holds it */
public interface GameComponentCallBack {

	void changeButtonToNext();

	/**
	 * Takes the index a sound was added under in SoundManager.
	 */
	void playSound(int index);

	void passedLevel();

	void clickNextButton();
}
