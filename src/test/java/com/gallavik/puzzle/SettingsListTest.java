/*
 * Tests the settings list opened from the game menu: the rows show the saved choices, choices are
 * made through item dialogs or by clicking a check row, the rows stay right while scrolling, and
 * going back hands the choices to the game, which then changes its grid, its way of moving pieces
 * and its sounds. The game is stopped while the list is in front and is restarted only after it
 * has received the list's result.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsarex.FruitJigsawPuzzles.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsListTest extends GameTest {

	/**
	 * Positions of the rows in the list, counted from the top.
	 */
	private static final int COMPLEXITY = 0, SOUND = 1, MOVING = 2, ORIENTATION = 3, DOWNLOAD = 4;

	private IntentForResult started;
	private ActivityController<SettingsList> settingsController;

	/** The menu's Settings: the game goes behind the settings list */
	private void openSettings() {
		shadowOf(game).clickMenuItem(R.id.menuSettings);
		started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SettingsList.class.getName(), started.intent.getComponent().getClassName());
		// The game is paused and stopped before the list is built, so the list is the screen in
		// front.
		controller.pause().stop();
		settingsController = Robolectric.buildActivity(SettingsList.class, started.intent).setup();
	}

	/**
	 * Back: the list hands its choices to the game, which comes to the front again.
	 * The result reaches the stopped game before it restarts, as the Android this game was written for delivers it.
	 */
	private void back() {
		SettingsList list = settingsController.get();
		list.onBackPressed();
		assertTrue(list.isFinishing());
		settingsController.pause().stop().destroy();
		// The result reaches the game before restart/resume, so the game applies it as it returns.
		shadowOf(game).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		controller.restart().resume();
	}

	private ListView rows() {
		return settingsController.get().findViewById(R.id.settings_list);
	}

	private String description(int row) {
		return ((TextView) rows().getChildAt(row).findViewById(R.id.description)).getText().toString();
	}

	/**
	 * Clicking a row opens a dialog; the item is then chosen in the latest dialog shown.
	 */
	private void choose(int row, int item) {
		shadowOf(rows()).performItemClick(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void theRowsShowTheSavedChoices() throws Exception {
		launch();
		openSettings();
		assertEquals("Complexity: Auto", description(COMPLEXITY));
		assertEquals("Sound  on", description(SOUND));
		assertEquals("Moving: Drag", description(MOVING));
		assertEquals("Orientation: Auto", description(ORIENTATION));

		// Complexity item 5 reads Expert; the sound row toggles on a plain click, with no dialog.
		choose(COMPLEXITY, 5);
		shadowOf(rows()).performItemClick(SOUND);
		choose(MOVING, 1);
		choose(ORIENTATION, 2);
		assertEquals("Complexity: Expert", description(COMPLEXITY));
		assertEquals("Moving: Touch", description(MOVING));
		back();
		openSettings();

		assertEquals("Complexity: Expert", description(COMPLEXITY));
		assertEquals("Sound  off", description(SOUND));
		// The reopened list shows the same choices, read back from the saved settings.
		assertFalse(((CheckBox) rows().getChildAt(SOUND).findViewById(R.id.check)).isChecked());
		assertEquals("Moving: Touch", description(MOVING));
		assertEquals("Orientation: Landscape", description(ORIENTATION));
	}

	@Test
	public void everyRowKeepsItsOwnSettingWhileTheListScrolls() throws Exception {
		launch();
		openSettings();
		String[] titles = {"Complexity", "Sound", "Moving", "Orientation", "Download"};
		// A 100-pixel list fits only some rows, so scrolling makes the list reuse row views.
		rows().getLayoutParams().height = 100;
		rows().requestLayout();
		shadowOf(Looper.getMainLooper()).idle();

		// down to the end, back to the top and down again
		for (int step = 0; step < 30; step++) {
			// Steps 0 to 9 scroll down, steps 10 to 19 scroll up and steps 20 to 29 scroll down
			// again, 40 pixels each.
			rows().scrollListBy(step / 10 == 1 ? -40 : 40);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < rows().getChildCount(); i++) {
				int position = rows().getFirstVisiblePosition() + i;
				View row = rows().getChildAt(i);
				assertEquals(titles[position], ((TextView) row.findViewById(R.id.title)).getText().toString());
				// Only the Sound and Download rows carry a check box, whichever row view is
				// reused.
				assertEquals(position == SOUND || position == DOWNLOAD, row.findViewById(R.id.check) != null);
			}
		}
		assertEquals(DOWNLOAD, rows().getLastVisiblePosition());
		// The child index is the position minus the first visible position, because only the
		// visible rows are children.
		View download = rows().getChildAt(DOWNLOAD - rows().getFirstVisiblePosition());
		rows().performItemClick(download, DOWNLOAD, DOWNLOAD);
		assertTrue(((CheckBox) download.findViewById(R.id.check)).isChecked());
		// Clicking the Download row checks its box and saves 1 in the settings.
		assertEquals(1, settings().getDownload());
	}

	@Test
	public void theChosenComplexitySetsTheGrid() throws Exception {
		launch();
		openSettings();
		// On level 1, complexity item 3 gives 25 pieces, item 5 gives 64 and item 0 gives back the
		// 16 of a 4x4 grid.
		choose(COMPLEXITY, 3);
		back();
		assertEquals(25, pieces().length);

		openSettings();
		choose(COMPLEXITY, 5);
		back();
		assertEquals(64, pieces().length);

		openSettings();
		choose(COMPLEXITY, 0);
		back();
		assertEquals(16, pieces().length);
	}

	@Test
	public void touchMovesAPieceByTwoTapsAndDragBringsBackDragging() throws Exception {
		launch();
		openSettings();
		choose(MOVING, 1);
		back();
		int piece = firstOutOfPlace();
		// With Touch chosen, a tap on the piece and a tap on its place move it home.
		tap(placeOf(pieces(), piece));
		tap(piece);
		assertEquals(piece, pieces()[piece]);

		openSettings();
		choose(MOVING, 0);
		back();
		piece = firstOutOfPlace();
		drag(placeOf(pieces(), piece), piece);
		assertEquals(piece, pieces()[piece]);
	}

	@Test
	public void theSoundRowTurnsTheGameSoundsOffAndOn() throws Exception {
		launch();
		openSettings();
		shadowOf(rows()).performItemClick(SOUND);
		assertFalse(((CheckBox) rows().getChildAt(SOUND).findViewById(R.id.check)).isChecked());
		assertEquals("Sound  off", description(SOUND));
		back();
		drag(placeOf(pieces(), 0), 0);
		// Nothing has played by this point, so false here shows the drag with sound off played
		// neither sound.
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_4));
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_5));

		openSettings();
		shadowOf(rows()).performItemClick(SOUND);
		assertEquals("Sound  on", description(SOUND));
		back();
		drag(placeOf(pieces(), 1), 1);
		// With sound back on, the next drag plays both sounds through the same pool.
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_4));
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_5));
	}

	private int firstOutOfPlace() {
		int piece = 0;
		while (pieces()[piece] == piece) {
			piece++;
		}
		return piece;
	}
}
