/*
 * Shows a settings list and keeps its values in step with a ProviderSettings store. Once inflation
 * finishes, initItem reads the stored complexity, sound, move, rotation, auto-complexity and
 * download values into fields, builds titles and description lines, and hands them to a
 * SettingsAdapter. Clicking row 1 or 4 toggles a checkbox, while rows 0, 2 and 3 open
 * single-choice dialogs. Each change is written to the store at once and the clicked row's
 * description is rewritten in place. getParams returns the fields, and onUserLeaveHint and onPause
 * together decide which screen state is stored.
 */
package com.gallavik.lib.puzzle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.R;

public class SettingsView extends LinearLayout {

	String[] itemsComplexity;
	String[] itemsMove;
	String[] itemsOrientation;
	String[] descriptions;

	ArrayAdapter<String> mAdapter = null;
	ProviderSettings providerSettings;

	/**
	 * Cached copies of the stored settings; sound, auto-complexity and download count as on only
	 * when equal to 1.
	 */
	int mComplexity;
	int mSound;
	int mMove;
	int mRotation;
	int mAutoComplexity;
	int mDownload;
	/**
	 * Set by onUserLeaveHint so the next onPause can tell a leave-hint pause from a normal close.
	 */
	boolean mFlagOnUserLeaveHint;

	//----------------------------------

	public SettingsView( Context context, @Nullable AttributeSet attrs ) {
		super( context, attrs );
		inflateLayout( context );
	}

	//-----------------------------------------

	private void inflateLayout( Context context ) {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflate.inflate( R.layout.view_settings_menu, this );
	}

	//-----------------------------------------

	private void initItem() {
		providerSettings = ProviderSettings.from( getContext() );
		mFlagOnUserLeaveHint = false;

		// Order matters: index 0 is auto, index 5 pairs with stored complexity 8, and the rest
		// pair with complexity minus 2.
		itemsComplexity = new String[]{getResources().getString( R.string.auto ), getResources().getString( R.string.easy ),
				getResources().getString( R.string.normal ),
				getResources().getString( R.string.hard ),
				getResources().getString( R.string.very_hard ),
				getResources().getString( R.string.expert )};

		itemsMove = new String[]{getResources().getString( R.string.Drag ), getResources().getString( R.string.Touch )};
		itemsOrientation = new String[]{getResources().getString( R.string.auto ), getResources().getString( R.string.portrait ),
				getResources().getString( R.string.landscape )};


		final ListView  listMenu= this.findViewById( R.id.settings_list );

		mComplexity = providerSettings.getComplexity();
		mSound = providerSettings.getSound();
		mMove = providerSettings.getMove();
		mRotation = providerSettings.getRotation();
		mAutoComplexity = providerSettings.getAutoComplexity() ? 1 : 0;
		mDownload = providerSettings.getDownload();
		String[] items = new String[]{getResources().getString( R.string.settings_complexity ), getResources().getString( R.string.settings_sound ),
				getResources().getString( R.string.settings_move ),
				getResources().getString( R.string.settings_rotation ),
				getResources().getString( R.string.settings_download )};

		// The stored move and rotation values index the option arrays directly, so they must lie
		// in 0..1 and 0..2.
		descriptions = new String[]{getResources().getString( R.string.settings_complexity ) + ": " + getComplexity(),
				getResources().getString( R.string.settings_sound ) + "  " + (mSound == 1 ? getResources().getString( R.string.on ) : getResources().getString( R.string.off )),
				getResources().getString( R.string.moving ) + ": " + itemsMove[ mMove ],
				getResources().getString( R.string.Orientation ) + ": " + itemsOrientation[ mRotation ],
				getResources().getString( R.string.settings_download ) + "  " + (mDownload == 1 ? getResources().getString( R.string.on ) : getResources().getString( R.string.off )) };


		// The adapter gets the sound and download flags only here, to set the initial checkbox
		// states.
		mAdapter = new SettingsAdapter( getContext(), items, descriptions, mSound, mDownload );

		listMenu.setAdapter( mAdapter );
		mAdapter.setNotifyOnChange( true );

		listMenu.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// Description is looked up on the clicked row's view so each handler can rewrite
				// that row directly.
				TextView description = view.findViewById( R.id.description );
				switch (position) {
					case 0:
						selectComplexity( description );
						break;
					case 1:
						CheckBox check = view.findViewById( R.id.check );
						if ( check != null ) {
							// Checkbox rows have no dialog: the click itself flips the box, and
							// the new state becomes the stored value.
							check.setChecked( !check.isChecked() );
							mSound = (check.isChecked() ? 1 : 0);
							providerSettings.setSound( mSound );
						}
						if ( description != null )
							description.setText( getResources().getString( R.string.settings_sound ) + "  " + (mSound == 1 ? getResources().getString( R.string.on ) : getResources().getString( R.string.off )) );
						break;
					case 2:
						selectMove( description );
						break;
					case 3:
						selectRotation( description );
						break;
					case 4:
						CheckBox check_download = view.findViewById( R.id.check );
						if ( check_download != null ) {
							check_download.setChecked( !check_download.isChecked() );
							mDownload = (check_download.isChecked() ? 1 : 0);
							providerSettings.setDownload( mDownload );
						}
						if ( description != null )
							description.setText( getResources().getString( R.string.settings_download ) + "  " + (mDownload == 1 ? getResources().getString( R.string.on ) : getResources().getString( R.string.off )) );
						break;
				}
			}
		} );
		mAdapter.notifyDataSetChanged();
	}

	//-----------------------------------------

	private void selectComplexity( final TextView description ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );

		builder.setTitle( getResources().getString( R.string.select ) + " " + getResources().getString( R.string.settings_complexity ).toLowerCase() );
		// Maps stored values to the dialog index: auto gives 0, complexity 8 gives 5, otherwise
		// complexity minus 2, so a stored 4 preselects index 2.
		int current = mAutoComplexity == 1 ?
				0 : mComplexity == 8 ?
				5 : mComplexity - 2;

		builder.setSingleChoiceItems( itemsComplexity, current, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				if ( item == 0 ) mAutoComplexity = 1;
				else {
					mAutoComplexity = 0;
				}
				// Inverse of the mapping above: item 5 stores 8 and any other item stores item +
				// 2, so choosing auto (item 0) also stores complexity 2 and item 3 stores 5.
				if ( item == 5 ) mComplexity = 8;
				else {
					mComplexity = item + 2;
				}
				providerSettings.setComplexity( mComplexity );
				providerSettings.setAutoComplexity( mAutoComplexity == 1 );
				dialog.cancel();
				if ( description != null )
					description.setText( getResources().getString( R.string.settings_complexity ) + ": " + getComplexity() );

			}
		} );
		builder.create().show();
	}

	//-----------------------------------------

	private void selectMove( final TextView description ) {
		AlertDialog.Builder builderMove = new AlertDialog.Builder( getContext() );

		builderMove.setTitle( getResources().getString( R.string.select_move ) );
		builderMove.setSingleChoiceItems( itemsMove, mMove, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				// The chosen index is stored as is and is also the index used for the description
				// label.
				mMove = item;
				providerSettings.setMove( mMove );
				dialog.cancel();
				String nameMove = itemsMove[ mMove ];
				if ( description != null && nameMove != null )
					description.setText( getResources().getString( R.string.moving ) + ": " + nameMove );

			}
		} );
		builderMove.create().show();
	}

	//-----------------------------------------

	private void selectRotation( final TextView description ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );

		builder.setTitle( getResources().getString( R.string.select ) + " " + getResources().getString( R.string.Orientation ).toLowerCase() );

		builder.setSingleChoiceItems( itemsOrientation, mRotation, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int item ) {
				mRotation = item;
				providerSettings.setRotation( mRotation );
				dialog.cancel();
				if ( description != null )
					description.setText( getResources().getString( R.string.Orientation ) + ": " + itemsOrientation[ mRotation ] );
			}
		} );
		builder.create().show();
	}

	//--------------------------------------------------

	public String getComplexity() {
		String complexity;
		// Index 0 whenever auto is on; complexity 8 maps to index 5 and any other value to value
		// minus 2, e.g. 3 gives index 1, matching selectComplexity.
		if ( mAutoComplexity == 1 ) complexity = itemsComplexity[ 0 ];
		else if ( mComplexity == 8 ) complexity = itemsComplexity[ mComplexity - 3 ];
		else complexity = itemsComplexity[ mComplexity - 2 ];
		return complexity;
	}

	//-----------------------------------------

	public int[] getParams() {
		// Order of the returned values: complexity, sound, move, rotation, auto-complexity as 0 or
		// 1, download.
		return new int[]{mComplexity, mSound, mMove, mRotation, mAutoComplexity, mDownload};
	}

	//--------------------------------------------------

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the constructor has inflated view_settings_menu into this layout, so the
		// settings list can be found here.
		initItem();

	}

	//--------------------------------------------------

	public void onPause() {
		if ( !mFlagOnUserLeaveHint ) {
			// settings screen closed normally
			providerSettings.setCurrentActivity( 2 );
		}
		// Cleared after each pause so only the pause that directly follows a leave hint skips the
		// setCurrentActivity(2) call.
		mFlagOnUserLeaveHint = false;
	}

	//--------------------------------------------------

	public void onUserLeaveHint() {
		// settings screen minimized
		providerSettings.setCurrentActivity( 1 );
		// onPause reads this flag afterwards, so this call must come before onPause to have any
		// effect.
		mFlagOnUserLeaveHint = true;
	}

}
