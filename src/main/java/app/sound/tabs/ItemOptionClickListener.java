/*
 * Acts on the row chosen in the speech-sound long-press dialog. Row 0 writes the clip out with an
 * .mp3 suffix and sends it to a share chooser as a FileProvider URI. Row 1 checks storage and
 * settings-write access, then opens the fragment's tone dialog and writes a suffix-less copy for
 * it. The fragment does the copying and MediaStore work; this class decides, from the permissions,
 * whether to call it.
 */
package app.sound.tabs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import manit.dev.sound.SpottedDove.R;

public final class ItemOptionClickListener implements DialogInterface.OnClickListener {

    public final ItemLongClickListener longClickListener;
    public final int index;

    public ItemOptionClickListener(ItemLongClickListener longClickListener, int index) {
        this.longClickListener = longClickListener;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Row positions as ordered in ItemLongClickListener's items array; a which value outside
        // them hits no case.
        final int share = 0;
        final int setTone = 1;

        switch (which) {

            case share:

                // If storage access is missing, the request is started and nothing is shared on
                // this tap.
                if (ContextCompat.checkSelfPermission(longClickListener.fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(longClickListener.fragment.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    // Written before the URI is made and the chooser opens, because the target app
                    // reads this file. Position 0 gives the first entry of soundNames plus .mp3.
                    longClickListener.fragment.saveSound(index, true);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The same folder as the fragment's soundDir and res/xml/shared_sounds.xml. A
                    // change to one path must be made in all of them.
                    Uri soundUri = FileProvider.getUriForFile(longClickListener.fragment.requireContext(), "manit.dev.sound.SpottedDove.sounds", new File(Environment.getExternalStorageDirectory().toString() + "/2131886157/" + longClickListener.fragment.soundNames[longClickListener.fragment.selectedIndex] + ".mp3"));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                    shareIntent.setType("audio/mp3");
                    longClickListener.fragment.startActivity(Intent.createChooser(shareIntent, longClickListener.fragment.getString(R.string.share_sound_via)));
                }
                break;

            case setTone:
                int sdkVersion = Build.VERSION.SDK_INT;

                // From API 23 both accesses are checked at run time; on older versions this block
                // is skipped.
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(longClickListener.fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(longClickListener.fragment.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }

                    // Settings-write access cannot be asked for with requestPermissions, so
                    // without it the user only sees a snackbar anchored on tabView.
                    if (!Settings.System.canWrite(longClickListener.fragment.requireContext())) {
                        Snackbar snackbar = Snackbar.make(longClickListener.fragment.tabView, longClickListener.fragment.getString(R.string.notice_that_app_needs_access_to_settings), Snackbar.LENGTH_LONG);
                        snackbar.addCallback(new SettingsCallback(longClickListener.fragment));
                        snackbar.show();
                    }
                }

                // The request started above is answered later. Right after a first request this
                // test still fails, and the tap ends with no tone set.
                if (ContextCompat.checkSelfPermission(longClickListener.fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // storage permission still missing: nothing to do
                } else if (sdkVersion < Build.VERSION_CODES.M) {
                    // The tone dialog returns at once, so saveSound has written the suffix-less
                    // file before setAsTone can run from a tapped row.
                    longClickListener.fragment.showToneChoiceDialog();
                    longClickListener.fragment.saveSound(index, false);
                } else if (sdkVersion >= Build.VERSION_CODES.M && Settings.System.canWrite(longClickListener.fragment.requireContext())) {
                    longClickListener.fragment.showToneChoiceDialog();
                    longClickListener.fragment.saveSound(index, false);
                }
                break;
        }
    }
}
