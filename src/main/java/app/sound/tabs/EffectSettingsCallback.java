/*
 * Hands the effects tab's notice dismissal to SettingsCallback.openWriteSettings, so both tabs
 * open the write-settings screen the same way; the fragment is kept only to supply that call's
 * context.
 */
package app.sound.tabs;

import com.google.android.material.snackbar.Snackbar;

/**
 * Attached to the effects tab's notice that settings access is needed. When the notice goes away,
 * the user is taken to the system screen that lets this app write system settings.
 */
public final class EffectSettingsCallback extends Snackbar.Callback {
    public final SoundEffectsFragment fragment;

    public EffectSettingsCallback(SoundEffectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        SettingsCallback.openWriteSettings(fragment);
    }
}
