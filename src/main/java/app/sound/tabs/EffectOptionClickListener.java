/*
 * Carries out the choice made in the sound-effect long-press dialog. Row 0 saves the sound as an
 * .mp3 copy and hands it to a share chooser through a FileProvider URI. Row 1 checks storage and
 * settings-write access, then opens the fragment's tone dialog and saves a copy without a suffix.
 * SoundEffectsFragment does the file writing and tone registration; this class only gates them on
 * permissions and passes on the position it was built with.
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

public final class EffectOptionClickListener implements DialogInterface.OnClickListener {

    public final EffectLongClickListener longClickListener;
    public final int index;

    public EffectOptionClickListener(EffectLongClickListener longClickListener, int index) {
        this.longClickListener = longClickListener;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // These match the order of the rows built in EffectLongClickListener; any other which
        // value matches no case and nothing happens.
        final int share = 0;
        final int setTone = 1;

        switch (which) {

            case share:

                // Without storage access, only the request is started and nothing is shared; Share
                // has to be picked again once access is given.
                if (ContextCompat.checkSelfPermission(longClickListener.fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(longClickListener.fragment.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    // The copy has to be on disk before the chooser opens, since the receiving app
                    // reads it through the URI. Position 2 gives Firework.mp3.
                    longClickListener.fragment.saveSound(index, true);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The same folder as the fragment's soundDir. Keep every copy of this path in
                    // step, and with res/xml/shared_sounds.xml.
                    Uri soundUri = FileProvider.getUriForFile(longClickListener.fragment.requireContext(), "manit.dev.sound.SpottedDove.sounds", new File(Environment.getExternalStorageDirectory().toString() + "/2131886157/" + longClickListener.fragment.soundNames[longClickListener.fragment.selectedIndex] + ".mp3"));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                    shareIntent.setType("audio/mp3");
                    longClickListener.fragment.startActivity(Intent.createChooser(shareIntent, longClickListener.fragment.getString(R.string.share_sound_via)));
                }
                break;

            case setTone:
                int sdkVersion = Build.VERSION.SDK_INT;

                // Runtime prompts apply only from API 23; below it, the storage check further down
                // decides alone.
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(longClickListener.fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(longClickListener.fragment.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }

                    // Setting a default tone needs settings-write access, which requestPermissions
                    // cannot grant, so a snackbar on tabView tells the user instead.
                    if (!Settings.System.canWrite(longClickListener.fragment.requireContext())) {
                        Snackbar snackbar = Snackbar.make(longClickListener.fragment.tabView, longClickListener.fragment.getString(R.string.notice_that_app_needs_access_to_settings), Snackbar.LENGTH_LONG);
                        snackbar.addCallback(new EffectSettingsCallback(longClickListener.fragment));
                        snackbar.show();
                    }
                }

                // The permission request above does not wait for an answer. A first attempt
                // therefore stops here, and Set tone must be chosen again.
                if (ContextCompat.checkSelfPermission(longClickListener.fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // storage permission still missing: nothing to do
                } else if (sdkVersion < Build.VERSION_CODES.M) {
                    // The tone dialog does not block, so the bare-name copy that setAsTone
                    // registers is written before any row can be tapped.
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
