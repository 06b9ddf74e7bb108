/*
 * Opens the action dialog for a long-pressed sound-effect cell. The position goes into the
 * fragment's selectedIndex and into an EffectOptionClickListener, which handles the chosen row.
 */
package app.sound.tabs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import manit.dev.sound.SpottedDove.R;

public final class EffectLongClickListener implements AdapterView.OnItemLongClickListener {
    public final SoundEffectsFragment fragment;

    public EffectLongClickListener(SoundEffectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, final int index, long id) {
        // Set before any dialog work, because both later paths take their file names from
        // selectedIndex.
        fragment.selectedIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        CharSequence[] items = new CharSequence[] {
                fragment.getString(R.string.share_sound_title),
                fragment.getString(R.string.set_tone_as_title)
        };

        builder.setItems(items, new EffectOptionClickListener(this, index));
        builder.create();
        builder.show();
        // Returning true consumes the long press.
        return true;
    }
}
