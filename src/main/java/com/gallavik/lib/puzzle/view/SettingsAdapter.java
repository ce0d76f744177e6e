/*
 * Supplies rows for a settings list in two layouts. Rows 1 and 4 use a checkbox layout whose box
 * is set from the sound or download flag given at construction, and every other row uses a plain
 * title-and-description layout. Each row's title and description come from the two parallel arrays
 * by position. Each inflated view keeps a holder of its child views as its tag, so recycled views
 * skip the lookups.
 */
package com.gallavik.lib.puzzle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallavik.lib.puzzle.R;

public class SettingsAdapter extends ArrayAdapter<String> {

    private final String[] items;
    private final String[] descriptions;
    private final int sound;
    private final int download;
    private LayoutInflater inflater;

    static class TextHolder {
        public TextView title;
        public TextView description;
    }

    static class CheckBoxHolder {
        public TextView title;
        public TextView description;
        public CheckBox check;
    }

    public SettingsAdapter( Context context, String[] items, String[] descriptions, int sound, int download) {
        super( context, 0, items );
        this.items = items;
        this.descriptions = descriptions;
        this.sound = sound;
        this.download = download;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the checkbox rows; the list recycles views only within a type, which keeps
        // the holder casts in getView matching the layout.
        return (position == 1 || position == 4 ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextHolder textHolder;
        CheckBoxHolder checkBoxHolder;

        if (getItemViewType(position) == 0) {
            // A fresh view is inflated and its holder stored as tag only once; a reused view
            // already carries a holder of the same kind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_text, null);
                textHolder = new TextHolder();
                textHolder.title = convertView.findViewById( R.id.title );
                textHolder.description = convertView.findViewById( R.id.description );
                convertView.setTag( textHolder );
            }

            textHolder = (TextHolder) convertView.getTag();
            textHolder.title.setText( items[position] );
            textHolder.description.setText( descriptions[position] );
        }
        else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_checkbox, null);
                checkBoxHolder = new CheckBoxHolder();

                checkBoxHolder.title = convertView.findViewById( R.id.title );
                checkBoxHolder.description = convertView.findViewById( R.id.description );
                checkBoxHolder.check = convertView.findViewById( R.id.check );
                convertView.setTag( checkBoxHolder );
            }

            checkBoxHolder = (CheckBoxHolder) convertView.getTag();
            checkBoxHolder.title.setText( items[position] );
            checkBoxHolder.description.setText( descriptions[position] );
            // Position 4 takes the download flag and position 1 the sound flag; only the value 1
            // checks the box, so any other value unchecks it, which also clears state left on a
            // recycled view.
            if (  (position == 4 ? download : sound )== 1 ) checkBoxHolder.check.setChecked( true );
            else checkBoxHolder.check.setChecked( false );
        }
        return convertView;
    }

}
