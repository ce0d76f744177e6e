/*
 * ProviderGame keeps one jigsaw session's state (current level, highest level reached, grid
 * complexity and the order of the pieces) and mirrors it into ProviderSettings so it survives a
 * pause. Levels map one-to-one onto the image files listed under the asset path: level n (1-based)
 * loads the (n-1)th file, scales it and hands it to GameView. Instances come only from Builder,
 * because the constructor is private. A typical cycle is onStart to restore or reshuffle the
 * pieces, startNewLevel to draw the image, passedLevel to record a win, clickNextButton to
 * advance, and onPause to save the player's arrangement.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gallavik.lib.puzzle.game.GameComponentCallBack;
import com.gallavik.lib.puzzle.game.GameView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ProviderGame {

	private static final String TAG = ProviderGame.class.getSimpleName();
	/**
	 * Screen button state; the constructor starts every instance in PREVIEW.
	 */
	public static enum STATE_GAME {
		NORMAL(0), PREVIEW(1), NEXT(2);
		private final int state;

		private STATE_GAME(int state) {
			this.state = state;
			}
	};
	
	private GameComponentCallBack mCallBack;
	private final GameView mGameView;
	private final SoundManager mSoundManager;
	private ProviderSettings providerSettings;
	
	private DisplayMetrics mMetrics;
	
	private String mPath;
	private int[] mPuzzlePieces;
	private int mPuzzleSize; 
	private String mLevels;
	private String mComplex; 
	private int mCurrentActivity;
	private int mNumOfLevel;
	private int mMaxLevel;
	private int mComplexity;
	private int hwGameView;
	private boolean mAllLevelCompleted;
	private boolean mAutoComplexity;
	
	private STATE_GAME mStateButton;
	
	private String [] valuesLevels;
	private String [] valuesComplex;
	private ArrayList<String> mPuzzleName;
	
	/**
	 * mGameView is assigned before anything else because getContext() and setPuzzleName() both go
	 * through it.
	 */
	private ProviderGame(GameView gameView, SoundManager sm, 
			DisplayMetrics metrics, int hwGameView, String path, GameComponentCallBack callBack) {
		mGameView = gameView;
		mSoundManager = sm;
		mMetrics = metrics;
		this.hwGameView = hwGameView;
		mPath = path;
		mCallBack = callBack;
		providerSettings = ProviderSettings.from(getContext());
		
		mNumOfLevel = providerSettings.getNumOfLevel();
		mAllLevelCompleted = providerSettings.getAllLevelCompleted();
		setMaxLevel(providerSettings.getMaxLevel());
		setCurrentActivity(providerSettings.getCurrentActivity());
		setLevels(providerSettings.getLevels());
		setComplex(providerSettings.getComlex());
		setAllLevelCompleted(providerSettings.getAllLevelCompleted());
		mAutoComplexity = providerSettings.getAutoComplexity();
		setPuzzleName();
		setStateButton(STATE_GAME.PREVIEW);
		// Forcing this flag means the first getCurrentComplexity call reshuffles whenever the
		// computed complexity differs from the current one.
		providerSettings.setNeedNewPartition(true);
	}
	
	/**
	 * Advances to the next level and wraps after the last one, marking the whole set completed
	 * when it wraps. It then picks the new level's complexity and stores a fresh random piece
	 * order for it.
	 */
	public void clickNextButton() {
		if (getPuzzleName() != null) {

			if ( getNumOfLevel() == getIntegratedLevels() ) {
				setMaxLevel(getIntegratedLevels());
				setAllLevelCompleted(true);
				providerSettings.setAllLevelCompleted(true);
			}
			
			// With 20 images, level 7 becomes 8, and level 20 becomes (20 % 20) + 1 = 1.
			setNumOfLevel((getNumOfLevel() % getIntegratedLevels()) + 1);

			if (getMaxLevel() < getNumOfLevel()) {
				setMaxLevel(getNumOfLevel());	
			}
			
			providerSettings.setMaxLevel(getMaxLevel());
		} else {
			setNumOfLevel(0);
		}

		// getCurrentComplexity may already reshuffle and save here; the stateRamdom call below
		// still draws another fresh order.
		setComplexity(getCurrentComplexity(getNumOfLevel()));
		if (getGameView() != null) {
			setPuzzlePieces(getGameView().stateRamdom(getComplexity()));
			if (getPuzzlePieces() != null) {
				setPuzzleSize(getPuzzlePieces().length);
				getGameView().setPuzzlePieces(getPuzzlePieces());
				savePuzzlePartition(getPuzzlePieces());
				providerSettings.setNumOfLevel(getNumOfLevel());
				}
			}
		}
	
	public String getComplex() {
		return mComplex;
		} 
	
	public int getComplexity() {
		return mComplexity;
		}
	
	public int getCurrentActivity() {
		return mCurrentActivity;
		}
	
	public GameView getGameView() {
		return mGameView;
		}
	
	/**
	 * The number of image files under the asset path is the number of levels.
	 */
	public int getIntegratedLevels() {
		return getPuzzleName().size(); 
		}
	
	public String getLevels() {
		return mLevels;
		}
	
	public int getMaxLevel() {
		return mMaxLevel;
		}

	public int getNumOfLevel() {
		return mNumOfLevel;
		}
	
	/**
	 * Loaded lazily; setPuzzleName falls back to an empty list on IOException, so the value is not
	 * null after this call.
	 */
	public ArrayList getPuzzleName() {
		if (mPuzzleName == null) {
				
			setPuzzleName();
			}
		return mPuzzleName;
		}

	public STATE_GAME getStateButton() {
		return mStateButton;
		}
	
	/**
	 * Reads the current order back from the view so that the player's partial arrangement, not the
	 * initial shuffle, is what gets saved.
	 */
	public void onPause() {
		providerSettings.setCurrentActivity(1);
			
		if (getGameView() != null) {
			providerSettings.setNumOfLevel(getNumOfLevel());
			setPuzzlePieces(getGameView().getPuzzlePieces());
			if (getPuzzlePieces()!= null) {
				setPuzzleSize(getPuzzlePieces().length);
				savePuzzlePartition(getPuzzlePieces());
				}
			}
		}

	/**
	 * Restores the saved piece order when a size is stored (-1 means none). Otherwise it draws a
	 * new random order for the current level.
	 */
	public void onStart() { 
		
		
		getGameView().setPreview(false);
		// This runs before reading the stored size because getCurrentComplexity can reshuffle and
		// save a new size.
		setComplexity(getCurrentComplexity(getNumOfLevel()));
		getGameView().setDragOnClick(providerSettings.getMove() == 1);
		int levelTemp = getNumOfLevel();
		setPuzzleSize(providerSettings.getPuzzleSize());
		
		if (getPuzzleSize() != -1 && getNumOfLevel() == levelTemp) {
			setPuzzlePieces(new int[getPuzzleSize()]);
			for (int i = 0; i < getPuzzleSize(); i++) {
				// Keys are "piece0", "piece1", and so on; a missing key falls back to i, which is
				// the unshuffled position.
				getPuzzlePieces()[i] = providerSettings.getPiece("piece" + i, i);
				}
		} else {
			setNumOfLevel(levelTemp);
			setComplexity(getCurrentComplexity(getNumOfLevel()));
			setPuzzlePieces(getGameView().stateRamdom(getComplexity()));
			if (getPuzzlePieces() != null) {
				setPuzzleSize(getPuzzlePieces().length);
				savePuzzlePartition(getPuzzlePieces());
				}
			}
		getGameView().setPuzzlePieces(getPuzzlePieces());
		}
		
	// Passed levels and their complexities are kept as parallel ';'-separated lists
	public void passedLevel() {
		// "null;" in both lists means nothing has been recorded yet. Example: with "3;7;" and
		// "4;5;", passing level 9 at complexity 6 gives "3;7;9;" and "4;5;6;".
		if (getLevels().equals("null;")&&getComplex().equals("null;")) {
			setLevels(getNumOfLevel() + ";");
			setComplex(getComplexity() + ";");
		} else {
			// checkPassedLevel returns the stored complexity for this level, or -1 if the level is
			// absent. It also fills the split arrays that searchIndexPassedLevel reads.
			int t = checkPassedLevel(getNumOfLevel());
			Log.v(TAG, "\nt="+t);
			if (t == -1) {
				setLevels(getLevels() + getNumOfLevel() + ";");
				setComplex(getComplex() + getComplexity() + ";");
			} else {
				searchIndexPassedLevel(getNumOfLevel());
			}
		}
		providerSettings.setLevels(getLevels());
		providerSettings.setComplex(getComplex());
	}
	public void playSound(int index) {
		mSoundManager.playSound(index);
		
	}
	public void setStateButton(STATE_GAME stateButton) {
		mStateButton = stateButton;
		}
	
	/**
	 * Returns true only when the image was decoded and both the view and the metrics are present.
	 * The size check keeps level n within the n file names.
	 */
	public boolean startNewLevel() {
		InputStream istr = null;
		 Bitmap bitmap = null;
		 boolean result = false;
		try { 
			if (getPuzzleName()!= null && getPuzzleName().size()>0
			        && getPuzzleName().size() >=getNumOfLevel()) {

				istr = getContext().getAssets().open(mPath + "/" + getPuzzleName().get(getNumOfLevel()- 1));
				
				if (istr != null) {
				
				bitmap = BitmapFactory.decodeStream(istr, null, null);
				
				// Makes the bitmap a square of the configured view size before the view cuts it
				// into pieces.
				bitmap = resizePicturePuzzle(bitmap); 
				
				istr.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException = " + e.getMessage());
			}
		if (bitmap != null && getGameView() != null && getMetrics() != null) {
			getGameView().startNewLevel(mCallBack, bitmap, getComplexity(), getMetrics().widthPixels);
			result = true;
			}
		return result;
		}
	
	/**
	 * params[4] == 1 turns auto complexity on. A params[0] that differs from the current
	 * complexity flags that the next getCurrentComplexity call must build a new partition.
	 */
	public void updateParams(int[] params) {
		setAutoComplexity(params[4] == 1);
		if (params[0] != getComplexity()) {
			providerSettings.setNeedNewPartition(true);
			}
		else {
			providerSettings.setNeedNewPartition(false);
			}
		}
	
	//////PRIVATE////////
	
	private int checkPassedLevel(int levelNumber) {
		// Both lists are split in parallel, so index j of the levels belongs to index j of the
		// complexities. Unparsable entries are skipped, and if a level appears twice the last
		// match wins.
		int result = -1, level;
		
		setValuesLevels(getLevels().split(";"));
		setValuesComplex(getComplex().split(";"));
		if (!getValuesLevels()[0].equals("null")) {	
			for (int j = 0; j < getValuesLevels().length; j++) {
				level = -1;
				try {
				level = Integer.parseInt(getValuesLevels()[j]);
					System.out.println(level);
				} catch (NumberFormatException e) {
				e.printStackTrace();
					}
				if (level != -1) {
					if (levelNumber == level) {
						result = Integer.parseInt(getValuesComplex()[j]);						
						}
					}
				}
			}	
		return result;
		}
	
	private boolean getAllLevelCompleted() {
		return mAllLevelCompleted;
		}
	
	private boolean getAutoComplexity() {
		return mAutoComplexity;
		}
	
	private Context getContext() {
		return getGameView().getContext();
		}
	
	/**
	 * In auto mode the grid side comes from where the level sits in the set. With 20 levels:
	 * levels 1–2 give 3, 3–8 give 4, 9–14 give 5, 15–19 give 6, and level 20 keeps the default 6.
	 * The size is 8 once every level is completed. Manual mode reads the stored complexity
	 * instead.
	 */
	private int getCurrentComplexity(int numOfLevel) {
		int result = 6;
		if (getAutoComplexity()) {
				// Only the stored flag is cleared; the in-memory mAllLevelCompleted still decides
				// this call.
				providerSettings.setAllLevelCompleted(false);
				
				if (getAllLevelCompleted()) {
					result = 8;
				} else { 			
			        if (getPuzzleName() != null)   {
				        		
			        	if (numOfLevel < getIntegratedLevels()) {
			          
			        		// Grid size grows with the level's position in the set
			        		if (numOfLevel > (getIntegratedLevels() * 0.1) && numOfLevel <= (getIntegratedLevels() * 0.4)) {
			          
			        			result = 4;
			        		} else if (numOfLevel > (getIntegratedLevels() * 0.4) && numOfLevel <= (getIntegratedLevels() * 0.7)) {
			         
			        			result = 5;
			        		} else if (numOfLevel > (getIntegratedLevels() * 0.7)) {
			          
			        			result = 6;
			        		}else {
			        			result = 3;
			        			}
				        	}
			        	}
					}
		} else {
			result = providerSettings.getComplexity();
			}
	    	
		boolean flag = providerSettings.getNeedNewPartition();
		int size =  providerSettings.getPuzzleSize();

				
		// Reshuffles when a new partition was requested and the complexity changed, or when the
		// stored piece count is not result squared. For example, 16 stored pieces and a result of
		// 5 gives 25 ≠ 16, so 25 new pieces are saved.
		if ((flag && result != getComplexity()) || size != (result * result)) {
			setPuzzlePieces(getGameView().stateRamdom(result));
			setPuzzleSize(getPuzzlePieces().length);
			getGameView().setPuzzlePieces(getPuzzlePieces());
			savePuzzlePartition(getPuzzlePieces());
			}
			
		return result;
		}
	
	private DisplayMetrics getMetrics() {
		return mMetrics;
		}
	
	private int[] getPuzzlePieces() {
		return mPuzzlePieces;
		}
	
	private int getPuzzleSize() {
		return mPuzzleSize;
		}
	
	private String [] getValuesComplex() {
		return valuesComplex;
		} 
	
	private String [] getValuesLevels() {
		return valuesLevels;
		}
	
	private Bitmap resizePicturePuzzle(Bitmap bitmap) {
		Bitmap bitmapTemp;
		// At 480 the decoded bitmap is used as it is; any other size is scaled to a square of
		// hwGameView pixels.
		if (hwGameView != 480) {
			bitmapTemp = Bitmap.createScaledBitmap(bitmap, hwGameView, hwGameView, true);
		} else {
			bitmapTemp = bitmap;
			}
		return bitmapTemp;
		}
	
	/**
	 * Loops up to mPuzzleSize rather than the array length, so callers set the size from the same
	 * array first, as each caller here does.
	 */
	private void savePuzzlePartition(int [] puzzlePieces) {
		for (int i = 0; i < getPuzzleSize(); i++) {
			providerSettings.setPiece("piece" + i, puzzlePieces[i]);
		}
		providerSettings.setPuzzleSize(puzzlePieces.length);
		}
	/**
	 * Relies on the arrays that checkPassedLevel just filled. It raises a level's recorded
	 * complexity only when the new one is higher, then rebuilds the whole complex string; the
	 * levels string stays as it was. Example: "4;5;" with level 7 at index 1 and complexity 6
	 * becomes "4;6;".
	 */
	private void searchIndexPassedLevel(int levelNumber) {
		for (int i = 0; i < getValuesLevels().length; i++) {
			if (levelNumber == Integer.parseInt(getValuesLevels()[i])) {
				if (Integer.parseInt(getValuesComplex()[i]) < getComplexity()) {
					getValuesComplex()[i] = String.valueOf(getComplexity());
					setComplex(getValuesComplex()[0] + ";");
					for (int j = 1; j < getValuesComplex().length; j++) {
						setComplex(getComplex() + getValuesComplex()[j] + ";");
						}
					break;
					}
			}
		}
	}
	
	private void setAllLevelCompleted(boolean allLevelCompleted) {
		mAllLevelCompleted = allLevelCompleted;
		}
	
	private void setAutoComplexity(boolean autoComplexity) {
		mAutoComplexity = autoComplexity;
		}
	
	private void setComplex(String complex) {
		mComplex = complex;
		}
	
	private void setComplexity(int complexity) {
		mComplexity = complexity;
		}
	
	private void setCurrentActivity(int currentActivity) {
		mCurrentActivity = currentActivity;
		}
	
	private void setLevels(String levels) {
		mLevels = levels;
		}
	
	private void setMaxLevel(int maxLevel) {
		mMaxLevel = maxLevel;
		}

	private void setNumOfLevel(int numOfLevel) {
		mNumOfLevel = numOfLevel;
		}
	
	private void setPuzzleName() {
	try {
		// Each file name under the asset path becomes one level, in the order the asset manager
		// lists them.
		mPuzzleName = new ArrayList<String>(Arrays.asList(getContext().getAssets().list(mPath)));
		} catch (IOException e) {
			Log.e(TAG, "IOException = " + e.getMessage());
			mPuzzleName = new ArrayList<String>();
			}
		}
	private void setPuzzlePieces(int [] puzzlePieces) {
		mPuzzlePieces = puzzlePieces;
		}
	
	private void setPuzzleSize(int puzzleSize) {
		mPuzzleSize = puzzleSize;
		}
	
	private void setValuesComplex(String[] split) {
		valuesComplex = split;
		}
	
	private void setValuesLevels(String[] split) {
		valuesLevels = split;
		}
	
	/**
	 * setGameView must be called before build, because build takes the context from the view.
	 */
	public static class Builder {
		private GameView gameView;
		private DisplayMetrics metrics;
		private int sizeView;
		private String path;
		private GameComponentCallBack gameCallback;
		
		public Builder setGameCallback(GameComponentCallBack gameCallback) {
			this.gameCallback = gameCallback;
			return this;
		}
		
		public Builder setGameView(GameView gameView) {
			this.gameView = gameView;
			return this;
		}
		
		public Builder setMetrics(DisplayMetrics metrics) {
			this.metrics = metrics;
			return this;
		}
		
		public Builder setSizeView(int sizeView) {
			this.sizeView = sizeView;
			return this;
		}
		
		public Builder setPath(String path) {
			this.path = path;
			return this;
		}
		
		/**
		 * Sound ids 1 to 3 are the indexes that playSound passes to the SoundManager.
		 */
		private SoundManager getSoundManager(Context context) {
			SoundManager soundManager = new SoundManager();
	        soundManager.initSounds(context);
	        soundManager.addSound(1, R.raw.sound_5);
	        soundManager.addSound(2, R.raw.sound_4);
	        soundManager.addSound(3, R.raw.win);
	        return soundManager;
		}
		
		public ProviderGame build() {
			return new ProviderGame(gameView,getSoundManager(gameView.getContext()), metrics, sizeView, path, gameCallback);
		}
	}
}
