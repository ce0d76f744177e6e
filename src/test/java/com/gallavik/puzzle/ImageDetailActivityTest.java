/*
 * Checks that the gallery menu item and the more-apps button both start ImageDetailActivity, and
 * that each click on its picture shows the next picture of the asset set, returning to the first
 * after the last. Pictures are told apart only by the colour of their top-left pixel, so the set's
 * pictures are expected to differ there.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsarex.FruitJigsawPuzzles.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageDetailActivityTest extends GameTest {

	private static int colourOf(String picture) throws Exception {
		return BitmapFactory.decodeStream(context().getAssets().open(GameActivity.IMAGES_GAME_PATH + "/" + picture)).getPixel(0, 0);
	}

	private static int shownColour(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void theMenuAndTheGalleryButtonShowThePicturesOfTheSetInTurn() throws Exception {
		launch();
		shadowOf(game).clickMenuItem(R.id.menuGallery);
		assertEquals(ImageDetailActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		game.findViewById(R.id.btn_more_apps).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The picture view is expected to be the first child of the content frame.
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get()
				.findViewById(android.R.id.content);
		ImageView view = (ImageView) content.getChildAt(0);

		// The pictures are expected to be shown in the order the asset list returns them.
		String[] pictures = context().getAssets().list(GameActivity.IMAGES_GAME_PATH);
		assertEquals(3, pictures.length);
		for (String picture : pictures) {
			assertEquals(colourOf(picture), shownColour(view));
			view.performClick();
		}
		assertEquals(colourOf(pictures[0]), shownColour(view));
	}
}
