/*
 * Runs the puzzle screen. onCreate sizes a square game container from the display metrics and
 * orientation, then builds a ProviderGame around the GameView, with this activity as its callback.
 * One button steps through states kept in the provider. onClick branches on that state, and
 * changeButton updates the drawable, label and stored state together. onStart forces portrait,
 * starts the provider and a new level, and onPause forwards to the provider. When settings return
 * an int array, the provider is updated and the button goes back to PREVIEW if complexity changed.
 */
package com.gallavik.puzzle;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarex.FruitJigsawPuzzles.R;
import com.gallavik.lib.puzzle.ProviderGame;
import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.game.GameComponentCallBack;
import com.gallavik.lib.puzzle.game.GameView;

/**
 * Serves as the game's callback, through changeButtonToNext, and as the click listener for the
 * preview/next button.
 */
public class GameActivity extends BaseAdActitvity implements GameComponentCallBack, OnClickListener {

	public static final String IMAGES_GAME_PATH		= "imagesGame";

	public static final String OUTPUT_PARAMS 	= "OUTPUT_PARAMS_PUZZLE";

	/**
	 * Read once in onCreate; both the sizing and updateLevelInformation branch on it.
	 */
	int mOrientation;

	LinearLayout GameViewContainer;

	private ProviderGame mProviderGame;

	private ProviderSettings providerSettings;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ac_game);

		//Получение настроек
		providerSettings = ProviderSettings.from(this.getApplicationContext());

		//определяем ориентацию экрана
		mOrientation = getResources().getConfiguration().orientation;
		// получаем размеры экрана
		DisplayMetrics mMetrics = new DisplayMetrics();
		// Width and height come from the whole display, so the margins subtracted below stand in
		// for the space taken by the rest of the layout.
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		int heightGameView = mMetrics.heightPixels;
		int widthGameView = mMetrics.widthPixels;
		//убираем заголовок для маленьких экранов
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMetrics.heightPixels == 480) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}


		setContentView(R.layout.ac_game);

		GameViewContainer = findViewById(R.id.GameViewContainer);

		//устанавливаем размеры в зависимости от ориентации
		int hwGameView;
		// Portrait 720x1280 gives Optimum 1190, and 1190-720=470 is at least 100, so the side is
		// 720. Portrait 1080x1200 gives Optimum 1110, and 1110-1080=30 is under 100, so the side
		// is 960. A width of 240 gives 190. Landscape with height 480 gives 425.
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (widthGameView > 240) {
				int Optimum = heightGameView - 90;
				if (Optimum - widthGameView < 100) {
					GameViewContainer.setLayoutParams(new LinearLayout.LayoutParams(Optimum - 150, Optimum - 150));
					hwGameView = Optimum - 150;
				} else {
					GameViewContainer.setLayoutParams(new LinearLayout.LayoutParams(widthGameView, widthGameView));
					hwGameView = widthGameView;
				}
			} else {
				GameViewContainer.setLayoutParams(new LinearLayout.LayoutParams(widthGameView - 50, widthGameView - 50));
				hwGameView = widthGameView - 50;
			}

		} else {
			GameViewContainer.setLayoutParams(new LinearLayout.LayoutParams(heightGameView - 55, heightGameView - 55));
			hwGameView = heightGameView - 55;
		}

		Button button = findViewById(R.id.btn_preview);
		button.setOnClickListener(this);

		// Получение игрового поля
		GameView gameView = findViewById(R.id.GameView);

		// setSizeView gets the same side length as the container, so the game draws into exactly
		// the square set above.
		mProviderGame = new ProviderGame.Builder()
				.setGameView(gameView)
				.setMetrics(mMetrics)
				.setSizeView(hwGameView)
				.setPath(IMAGES_GAME_PATH)
				.setGameCallback(this)
				.build();

		//меню настроек
		if (mProviderGame.getCurrentActivity() == 2) {
			menuOptions();
		}


		Button buttonMore = findViewById(R.id.btn_more_apps);
		buttonMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The more-apps button opens the image gallery screen rather than the market
				// search.
				menuGallery();
			}
		});
	}

	//отслеживаем нажатие кнопки назад
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Initial state of the main screen
	protected void onStart() {
		super.onStart();

		//	Устанавливаем жесткую ориентацию экрана (отменяет сенсор)
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mProviderGame.onStart();

		startNewLevel();

		updateLevelInformation();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Clears the preview on every resume. onActivityResult runs before onResume, so the
		// preview also closes after returning from settings.
		mProviderGame.getGameView().setPreview(false);

	}

	@Override
	public void onPause() {
		super.onPause();

		mProviderGame.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//создания меню
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.icon_menu, menu);
		return true;
	}

	//обработка меню
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Settings, market search and gallery each have a handler; any other item falls through to
		// the superclass result.
		switch (item.getItemId()) {
			case R.id.menuSettings:
				menuOptions();
				break;
			case R.id.menuMorePuzzle:
				menuMorePuzzle();
				break;
			case R.id.menuGallery:
				menuGallery();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	//меню настроек
	private void menuOptions() {
		// Request code 1 is passed, but onActivityResult never checks it.
		int settingsTag = 1;
		Intent intent = new Intent(this, SettingsList.class);
		startActivityForResult(intent, settingsTag);
	}

	//меню дополнительных справочников
	private void menuMorePuzzle() {
		// Opens the market app's search for every app by the publisher named in the AccountName
		// string resource.
		String playUrl = "market://search?q=pub:" + this.getString(R.string.AccountName);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
		startActivity(browserIntent);
	}

	private void menuGallery() {
		//галерея
		Intent intent = new Intent(this,ImageDetailActivity.class);
		startActivity(intent);
	}


	// Override default functions for return result from Setting
	protected void onActivityResult(int settingsTag, int resultCode, Intent data) {
		super.onActivityResult(settingsTag, resultCode, data);

		// A NEXT state means the preview was showing, so the button is put back to PREVIEW to
		// match the cleared view.
		if (mProviderGame.getStateButton() == ProviderGame.STATE_GAME.NEXT)
			changeButton(R.drawable.button_preview, ProviderGame.STATE_GAME.PREVIEW);

		if (resultCode == RESULT_OK && data != null) {
			// Read as an int array from the result extras. A null array is skipped, and params[0]
			// is compared with the complexity the provider reports after updateParams.
			int[] params = (int[]) data.getExtras().get(OUTPUT_PARAMS);
			if (params != null) {
				mProviderGame.updateParams(params);
				//Если изменилась сложность - ставим кнопку "Preview" (необходимо в случае если был показан предпросмотр)
				if (params[0] != mProviderGame.getComplexity()) {
					changeButton(R.drawable.button_preview, ProviderGame.STATE_GAME.PREVIEW);
				}
			}
		}
	}

	private void startNewLevel() {

		// The button is reset only when the provider reports true for the new level.
		if (mProviderGame.startNewLevel()){
			changeButton(R.drawable.button_preview, ProviderGame.STATE_GAME.PREVIEW);
		}
	}


	//Обработка кликов на кнопках
	public void onClick(View v) {

		// PREVIEW opens the preview, NORMAL (set by changeButtonToNext) moves to the next level,
		// and NEXT, the state during a preview, closes it.
		Button button = findViewById(R.id.btn_preview);
		if (button != null) {
			if (mProviderGame.getStateButton() == ProviderGame.STATE_GAME.PREVIEW) {
				clickPreviewButton();
			} else if (mProviderGame.getStateButton() == ProviderGame.STATE_GAME.NORMAL) {
				clickNextButton();
			} else {
				clickEndPreviewButton();
			}
		}
	}

	public void passedLevel() {
		mProviderGame.passedLevel();
	}

	/**
	 * The order is: provider advances, labels refresh, button resets, level starts. Then the ad
	 * shows on levels 3, 6, 9 and so on, counted after the advance.
	 */
	public void clickNextButton() {
		mProviderGame.clickNextButton();
		// изменяем номер уровня
		updateLevelInformation();
		//Изменяем кнопку
		changeButton(R.drawable.button_preview, ProviderGame.STATE_GAME.PREVIEW);
		// запускаем новый уровень
		startNewLevel();

		// показываем интерстициальную рекламу
		if (mProviderGame.getNumOfLevel() % 3 == 0) {
			showAd();
		}
	}

	private void clickPreviewButton() {

		mProviderGame.getGameView().setPreview(true);
		changeButton(R.drawable.button_exit_preview, ProviderGame.STATE_GAME.NEXT);
	}

	private void clickEndPreviewButton() {
		mProviderGame.getGameView().setPreview(false);
		changeButton(R.drawable.button_preview, ProviderGame.STATE_GAME.PREVIEW);
	}

	/**
	 * Called by the game when a level is solved, so the button switches to Next with state NORMAL.
	 */
	@Override
	public void changeButtonToNext() {
		changeButton(R.drawable.button_next, ProviderGame.STATE_GAME.NORMAL);
	}

	private void updateLevelInformation() {
		// Labels are written only when the orientation captured in onCreate was not landscape.
		if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
			TextView textView = findViewById(R.id.CurrentLevel);
			if (textView != null) {
				// Spaces pad the number, for example "  5  ".
				textView.setText("  " + mProviderGame.getNumOfLevel() + "  ");
			}
			textView = findViewById(R.id.maxLevel);
			if (textView != null) {
				textView.setText(" " + mProviderGame.getIntegratedLevels());
			}
		}
	}

	public void playSound(int Index) {
		mProviderGame.playSound(Index);
	}

	/**
	 * The state is stored in the provider even when the button or drawable is missing, so
	 * onClick's branching stays consistent.
	 */
	private void changeButton(int IdButtonBackground, ProviderGame.STATE_GAME StateButton) {
		Button button = findViewById(R.id.btn_preview);
		Drawable button_src = getResources().getDrawable(IdButtonBackground);
		if (button != null && button_src != null) {
			button.setBackgroundDrawable(button_src);
			// The label follows the drawable id: button_next gives the Next text,
			// button_exit_preview gives the exit text, and any other id gives the Preview text.
			button.setText(IdButtonBackground == R.drawable.button_next ? R.string.button_next
					: IdButtonBackground == R.drawable.button_exit_preview ? R.string.button_exit_preview : R.string.button_preview);
		}
		mProviderGame.setStateButton(StateButton);
	}
}
