/*
 * Sends the user from the speech tab's dismissed notice to the write-settings screen, and holds
 * the static helper that the effects tab's callback also calls. The event code is never checked,
 * so a timeout and a swipe both lead there.
 */
package app.sound.tabs;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Attached to the notice that settings access is needed. When the notice goes away, the user is
 * taken to the system screen that lets this app write system settings.
 */
public final class SettingsCallback extends Snackbar.Callback {
    public final SpeechSoundsFragment fragment;

    public SettingsCallback(SpeechSoundsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        openWriteSettings(fragment);
    }

    /** Opens the system screen where the user lets this app write system settings. */
    static void openWriteSettings(Fragment fragment) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: uri points the settings screen at this app; requireContext throws if the
        // fragment is no longer attached.
        intent.setData(Uri.parse("package:" + fragment.requireContext().getPackageName()));
        fragment.startActivity(intent);
    }
}
