/*
 * Handles a long press on a speech-sound cell. It stores the cell's position in the fragment's
 * selectedIndex and opens a share or set-as-tone dialog, whose choice reaches an
 * ItemOptionClickListener.
 */
package app.sound.tabs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import manit.dev.sound.SpottedDove.R;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final SpeechSoundsFragment fragment;

    public ItemLongClickListener(SpeechSoundsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long id) {
        // The share path and the fragment's save and tone methods take their file name from this
        // field.
        fragment.selectedIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        CharSequence[] items = new CharSequence[] {
                fragment.getString(R.string.share_sound_title),
                fragment.getString(R.string.set_tone_as_title)
        };

        builder.setItems(items, new ItemOptionClickListener(this, index));
        builder.create();
        builder.show();
        // Marks the long press as handled.
        return true;
    }
}
