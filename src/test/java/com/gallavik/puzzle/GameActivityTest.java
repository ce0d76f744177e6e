/*
 * Robolectric tests that start the game from its launcher entry and play it through the helpers in
 * GameTest, reading the board back as an array where each place holds the number of the piece
 * shown there, so a solved board reads 0, 1, 2 and so on. They check the level line, the preview
 * button, sounds recorded by the shadowed SoundPool, saved settings and the game thread. Settings
 * are written either before launch or between pause/stop and restart/resume, so the activity reads
 * them when it comes to the front.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dorsarex.FruitJigsawPuzzles.R;
import com.gallavik.lib.puzzle.game.GameView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class GameActivityTest extends GameTest {

	@Test
	public void startsFromTheLauncherOnTheSavedLevelWithAShuffledBoard() throws Exception {
		launch();

		// These lines only print to the test output; no assertion depends on them.
		System.out.println("Application: " + context().getClass().getName());
		System.out.println("Screen: " + game.getClass().getName());
		System.out.println("Level: " + levelLine().trim().replaceAll(" +", " "));
		System.out.println("Grid: " + side() + "x" + side());
		System.out.println("Pieces: " + Arrays.toString(pieces()));

		assertTrue(context() instanceof AppMobile);
		// The spaces come from the texts of the two level views, which levelLine joins with "of".
		assertEquals("  1  of 3", levelLine());
		assertEquals(230, boardSize());
		// Level 1 is a 4x4 grid, so a correct shuffle holds each of the 16 pieces exactly once;
		// sorting and comparing with 0..15 catches a lost or doubled piece.
		int[] sorted = pieces().clone();
		Arrays.sort(sorted);
		for (int i = 0; i < 16; i++) {
			assertEquals(i, sorted[i]);
		}
		assertEquals(16, sorted.length);
	}

	@Test
	public void draggingEveryPieceHomeCompletesAndRecordsTheLevel() throws Exception {
		launch();

		solveByDragging();

		// The shadow records every resource the pool played, so these hold if the sounds played at
		// any point during the solve.
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_4));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_5));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.win));
		// The finished board is expected to show the corner colour of picture 1 all along its
		// middle row, skipping 3 pixels at each end.
		Bitmap picture = BitmapFactory.decodeStream(context().getAssets().open(GameActivity.IMAGES_GAME_PATH + "/1.png"));
		Bitmap finished = draw();
		for (int x = 3; x < boardSize() - 3; x++) {
			assertEquals(picture.getPixel(0, 0), finished.getPixel(x, boardSize() / 2));
		}
		// the drawn finished board turned the preview button into Next
		assertEquals(game.getString(R.string.button_next), previewButtonWord());
		// Level 2 has a 5x5 grid, hence 25 pieces.
		clickPreviewButton();
		assertEquals("  2  of 3", levelLine());
		assertEquals(25, pieces().length);

		solveByDragging();
		// Both passed levels are recorded, and "4;5;" matches the grid sides of those two levels.
		assertEquals("1;2;", settings().getLevels());
		assertEquals("4;5;", settings().getComlex());
	}

	@Test
	public void aDropThatDoesNotFitOrMissesTheBoardChangesNothing() throws Exception {
		launch();
		// pieces 0 and 1 lie joined on places 2 and 3
		int[] board = {2, 3, 0, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
		// The board is written while the activity is stopped, so restart/resume loads this layout;
		// the next assert confirms it was taken as given.
		controller.pause().stop();
		for (int i = 0; i < board.length; i++) {
			settings().setPiece("piece" + i, board[i]);
		}
		controller.restart().resume();
		assertArrayEquals(board, pieces());

		// piece 1 onto place 0 would leave piece 0 off the board
		drag(3, 0);
		assertArrayEquals(board, pieces());
		// Place 2 holds piece 0; dropping it at (400, 400), outside the 230-pixel board, must also
		// change nothing.
		touch(MotionEvent.ACTION_DOWN, 2);
		touch(MotionEvent.ACTION_UP, 400, 400);
		assertArrayEquals(board, pieces());

		// piece 0 onto place 0 takes piece 1 with it
		drag(2, 0);
		// The joined pair moves from places 2 and 3 to 0 and 1, and pieces 2 and 3 take the freed
		// places, which solves the board.
		assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, pieces());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.win));
	}

	@Test
	public void tapsAndTheNextLevelWaitForTheFrameThatTheGameThreadIsDrawing() throws Exception {
		// Move setting 1 makes two taps move a piece, which the taps below rely on.
		settings().setMove(1);
		launch();
		int piece = 0;
		while (pieces()[piece] == piece) {
			piece++;
		}
		final int from = placeOf(pieces(), piece), to = piece;
		// Both taps run while another thread holds the holder's lock; equal frames show the board
		// did not change mid-frame, and the next check shows the move still happened after the
		// lock was released.
		int[][] frame = whileAFrameIsDrawn(new Runnable() {
			public void run() {
				tap(from);
				tap(to);
			}
		});
		assertArrayEquals(frame[0], frame[1]);
		assertEquals(piece, pieces()[piece]);

		// The rest is solved by tap pairs; the tap on place 0 during a frame then has to start
		// level 2, with its 25 pieces, only after that frame.
		for (piece = 0; piece < pieces().length; piece++) {
			if (pieces()[piece] != piece) {
				tap(placeOf(pieces(), piece));
				tap(piece);
			}
		}
		frame = whileAFrameIsDrawn(new Runnable() {
			public void run() {
				tap(0);
			}
		});
		assertArrayEquals(frame[0], frame[1]);
		assertEquals(25, pieces().length);
	}

	/** Plays while another thread holds the surface's lock over one frame, as the game thread does; returns the board at the frame's start and end */
	private int[][] whileAFrameIsDrawn(Runnable play) throws Exception {
		final GameView board = board();
		final int[][] frame = new int[2][];
		// The latch lets the play start only once the thread holds the lock and has read frame[0].
		final CountDownLatch drawing = new CountDownLatch(1);
		Thread gameThread = new Thread(new Runnable() {
			public void run() {
				synchronized (board.getHolder()) {
					drawing.countDown();
					frame[0] = board.getPuzzlePieces();
					try {
						// The pause leaves time for a tap to reach the lock and wait, so frame[1]
						// shows whether anything changed while the lock was held.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					frame[1] = board.getPuzzlePieces();
				}
			}
		});
		gameThread.start();
		drawing.await();
		play.run();
		// Joining makes sure frame[1] is written before it is returned.
		gameThread.join();
		return frame;
	}

	@Test
	public void thePreviewButtonShowsThePictureAndReturnsToTheBoard() throws Exception {
		launch();

		assertEquals(game.getString(R.string.button_preview), previewButtonWord());
		clickPreviewButton();
		assertTrue(board().getPreview());
		assertEquals(game.getString(R.string.button_exit_preview), previewButtonWord());

		clickPreviewButton();
		assertFalse(board().getPreview());
		assertEquals(game.getString(R.string.button_preview), previewButtonWord());
		assertEquals("  1  of 3", levelLine());
	}

	@Test
	public void nextLevelWrapsAfterTheLastPictureWithAnAdEveryThirdLevel() throws Exception {
		// Saving level 2 before launch starts the game on it.
		settings().setNumOfLevel(2);
		launch();
		assertEquals("  2  of 3", levelLine());

		solveByDragging();
		// Touching the solved board goes on to level 3, a 6x6 grid, and the ad call logs once.
		touch(MotionEvent.ACTION_DOWN, 0);
		assertEquals("  3  of 3", levelLine());
		assertEquals(36, pieces().length);
		assertEquals(1, ShadowLog.getLogsForTag("BaseAdActitvity").size());

		solveByDragging();
		// Drawing the finished board turns the preview button into Next, which the click then uses
		// to go from the last picture back to level 1.
		draw();
		clickPreviewButton();
		assertEquals("  1  of 3", levelLine());
		// all pictures done: the next round is played at the highest complexity
		assertEquals(64, pieces().length);
		// The count stays at one, so going from level 3 back to level 1 shows no ad.
		assertEquals(1, ShadowLog.getLogsForTag("BaseAdActitvity").size());
	}

	@Test
	public void leavingTheGameKeepsTheLevelAndTheBoard() throws Exception {
		settings().setNumOfLevel(2);
		launch();
		// One drag leaves the board different from the loaded layout, so the comparison after
		// restart is meaningful.
		drag(placeOf(pieces(), 0), 0);
		int[] board = pieces();

		controller.pause().stop();
		assertEquals(2, settings().getNumOfLevel());
		controller.restart().resume();

		assertEquals("  2  of 3", levelLine());
		assertArrayEquals(board, pieces());
	}

	@Test
	public void morePuzzlesOpensTheStoreSearchForThePublisher() throws Exception {
		launch();

		shadowOf(game).clickMenuItem(R.id.menuMorePuzzle);

		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://search?q=pub:" + game.getString(R.string.AccountName)), intent.getData());
	}

	@Test
	public void theGameThreadRunsWhileTheSurfaceExists() throws Exception {
		launch();
		SurfaceHolder holder = board().getHolder();

		// Every registered callback gets surfaceCreated, as the system would call them; later
		// calls go straight to the view.
		for (SurfaceHolder.Callback callback : shadowOf(board()).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(gameThreadRunning());
		board().surfaceDestroyed(holder);
		assertFalse(gameThreadRunning());
		// back from another screen
		board().surfaceCreated(holder);
		assertTrue(gameThreadRunning());
		board().surfaceDestroyed(holder);
	}

	private static boolean gameThreadRunning() {
		// The game thread is found by its class's simple name among all threads in the JVM.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("GameThread") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
