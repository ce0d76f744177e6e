/*
 * Base class for the activity tests: launch starts whichever activity the manifest names for the
 * launcher intent, and the helpers then reach its board, texts and sound pool. Places are numbered
 * row by row from 0 in the top-left corner, and touch aims at the centre of a place: on a
 * 230-pixel 4x4 board each square is 57 pixels, so place 5 is touched at (85, 85).
 */
package com.gallavik.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorsarex.FruitJigsawPuzzles.R;
import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.game.GameView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Starts GameActivity from the manifest's LAUNCHER entry and plays on its board as a player does */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	ActivityController<GameActivity> controller;
	GameActivity game;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static ProviderSettings settings() {
		return ProviderSettings.from(context());
	}

	@SuppressWarnings("unchecked")
	GameActivity launch() throws Exception {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Class<?> activity = Class.forName(launcher.getComponent().getClassName());
		// The double cast is needed because buildActivity is typed by the class found at run time;
		// setup takes the activity through to visible.
		controller = (ActivityController<GameActivity>) (ActivityController<?>) Robolectric.buildActivity(activity.asSubclass(Activity.class), launcher).setup();
		game = controller.get();
		return game;
	}

	GameView board() {
		return game.findViewById(R.id.GameView);
	}

	int[] pieces() {
		return board().getPuzzlePieces();
	}

	int side() {
		// The board is square, so the side is the square root of the piece count, e.g. 25 gives 5.
		return (int) Math.round(Math.sqrt(pieces().length));
	}

	String levelLine() {
		return ((TextView) game.findViewById(R.id.CurrentLevel)).getText() + "of" + ((TextView) game.findViewById(R.id.maxLevel)).getText();
	}

	int boardSize() {
		return game.GameViewContainer.getLayoutParams().width;
	}

	void touch(int action, int slot) {
		int size = boardSize() / side();
		touch(action, (slot % side()) * size + size / 2, (slot / side()) * size + size / 2);
	}

	void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; the event is recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		board().dispatchTouchEvent(event);
		event.recycle();
	}

	void drag(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// The move jumps straight to the target's centre, with no steps in between.
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	void tap(int slot) {
		touch(MotionEvent.ACTION_DOWN, slot);
		touch(MotionEvent.ACTION_UP, slot);
	}

	static int placeOf(int[] pieces, int piece) {
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] == piece) {
				return i;
			}
		}
		return -1;
	}

	/** Drags each piece that is out of place, with the pieces joined to it, onto its place */
	void solveByDragging() {
		// The board is read again on each pass because a drag also moves the pieces joined to the
		// dragged one.
		for (int piece = 0; piece < pieces().length; piece++) {
			if (pieces()[piece] != piece) {
				drag(placeOf(pieces(), piece), piece);
			}
		}
	}

	/** What the game thread paints on the surface */
	Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(boardSize(), boardSize(), Bitmap.Config.ARGB_8888);
		// onDraw is called directly on a canvas backed by a bitmap the size of the board.
		board().onDraw(new Canvas(bitmap));
		return bitmap;
	}

	void clickPreviewButton() {
		game.findViewById(R.id.btn_preview).performClick();
	}

	String previewButtonWord() {
		return ((TextView) game.findViewById(R.id.btn_preview)).getText().toString();
	}

	/** The pool that the game plays its sounds from */
	SoundPool soundPool() throws Exception {
		// The chain of fields mProviderGame, mSoundManager and mSoundPool is read by name, so
		// renaming any of them breaks this helper.
		Object soundManager = field(field(game, "mProviderGame"), "mSoundManager");
		return (SoundPool) field(soundManager, "mSoundPool");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
