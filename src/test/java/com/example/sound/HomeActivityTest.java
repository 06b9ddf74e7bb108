/*
 * Drives HomeActivity end to end under Robolectric. Each test starts a fresh activity, switches
 * tabs through the TabLayout, and taps or long-presses grid buttons. It then reads shadows to see
 * what happened: the shared player's state, requested permissions, started intents, files on
 * external storage, content-resolver inserts and system settings. Helpers map a tab fragment to
 * its grid, labels and clip ids, because the two fragment types keep these in separate fields.
 * Permission and app-op state are set before the action that needs them, and the main looper is
 * idled after clicks so that posted work runs.
 */
package com.example.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.sound.tabs.SoundEffectsFragment;
import app.sound.tabs.SpeechSoundsFragment;
import manit.dev.sound.SpottedDove.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final int SPEECH = 0;
    private static final int EFFECTS = 1;

    private HomeActivity activity;

    @Before
    public void launch() {
        // The host is told that every clip is playable media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup takes the activity through create, start, resume and visible, so the first tab is
        // built before each test.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Fragment openTab(int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Selecting a tab only asks the pager to switch; idling the main looper lets the fragment
        // transaction and layout run before the fragment list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager can hold both fragments at once, so the match is by type: SPEECH takes a
            // SpeechSoundsFragment, any other tab the first fragment that is not one.
            if ((tab == SPEECH) == (fragment instanceof SpeechSoundsFragment)) {
                return fragment;
            }
        }
        throw new AssertionError("tab " + tab + " not shown");
    }

    private static GridView grid(Fragment tab) {
        return tab instanceof SpeechSoundsFragment ? ((SpeechSoundsFragment) tab).gridView : ((SoundEffectsFragment) tab).gridView;
    }

    private static Button button(Fragment tab, int position) {
        GridView grid = grid(tab);
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible position; a position outside the visible rows gives null.
        return (Button) grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static String[] labels(Fragment tab) {
        return tab instanceof SpeechSoundsFragment ? ((SpeechSoundsFragment) tab).soundNames : ((SoundEffectsFragment) tab).soundNames;
    }

    private static int[] clips(Fragment tab) {
        // Clip ids are static arrays on each fragment class, while labels belong to each instance.
        return tab instanceof SpeechSoundsFragment ? SpeechSoundsFragment.soundResIds : SoundEffectsFragment.soundResIds;
    }

    /** Long-presses the button, then picks a row of the menu: 0 share, 1 set tone. */
    private void longPressAndChoose(Fragment tab, int position, int row) {
        // performLongClick returns true only when a long-click listener consumed it, so the assert
        // proves the button has its menu.
        assertTrue(button(tab, position).performLongClick());
        // Idling the main looper after the item click runs whatever the share or tone handling
        // posted, before the effects are checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void allowWriteSettings(boolean allowed) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Settings write access is set through the WRITE_SETTINGS app op for this uid and package;
        // MODE_ERRORED refuses it.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private byte[] clipBytes(int resId) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(resId)) {
            return in.readAllBytes();
        }
    }

    private static File saved(String name) {
        // Share copies keep the label plus .mp3 and tone copies the bare label, and both are
        // looked for in the same folder under external storage.
        return new File(Environment.getExternalStorageDirectory(), "2131886157/" + name);
    }

    @Test
    public void opensOnTwoTabsWithOneLabelledButtonPerSound() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Speech", tabs.getTabAt(SPEECH).getText().toString());
        assertEquals("Effects", tabs.getTabAt(EFFECTS).getText().toString());
        // Counts are indexed by the tab constant: SPEECH, which is 0, expects 38 buttons and
        // EFFECTS, which is 1, expects 15.
        int[] counts = {38, 15};
        for (int tab : new int[] {SPEECH, EFFECTS}) {
            Fragment fragment = openTab(tab);
            GridView grid = grid(fragment);
            assertEquals(counts[tab], grid.getCount());
            for (int i = 0; i < grid.getCount(); i++) {
                // getView is called with no view to reuse, so a button is built for every
                // position, including those scrolled off screen.
                Button button = (Button) grid.getAdapter().getView(i, null, grid);
                assertEquals(labels(fragment)[i], button.getText().toString());
            }
        }
    }

    @Test
    public void tapPlaysThatButtonsClipAndStopsThePreviousOne() {
        for (int tab : new int[] {SPEECH, EFFECTS}) {
            Fragment fragment = openTab(tab);
            button(fragment, 2).performClick();
            MediaPlayer first = activity.mediaPlayer;
            assertPlaying(first, clips(fragment)[2]);

            button(fragment, 0).performClick();
            // END is the shadow's state after release, so tapping a second button released the
            // first player rather than only pausing it.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
            assertPlaying(activity.mediaPlayer, clips(fragment)[0]);
            // The field is cleared each round, so the next tab starts with no player.
            activity.stopPlaying();
            assertNull(activity.mediaPlayer);
        }
    }

    private void assertPlaying(MediaPlayer player, int resId) {
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + resId),
                shadowOf(player).getDataSource());
    }

    @Test
    public void shareWithoutStoragePermissionOnlyRequestsIt() {
        Fragment fragment = openTab(SPEECH);
        // Row 0 of the long-press menu is share; without WRITE_EXTERNAL_STORAGE the app only asks
        // for it and writes no file.
        longPressAndChoose(fragment, 1, 0);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(saved(labels(fragment)[1] + ".mp3").exists());
        // The request is the only screen started: no chooser follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // getNextStartedActivity returns started intents one by one in order, so null on the
        // second call shows that nothing else was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareCopiesTheClipAndOffersToSendIt() throws Exception {
        grantStorage();
        for (int tab : new int[] {SPEECH, EFFECTS}) {
            Fragment fragment = openTab(tab);
            longPressAndChoose(fragment, 3, 0);

            File file = saved(labels(fragment)[3] + ".mp3");
            // The copy must match the raw resource byte for byte, on both tabs at position 3.
            assertArrayEquals(clipBytes(clips(fragment)[3]), Files.readAllBytes(file.toPath()));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share sound via", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("audio/mp3", send.getType());
            // The receiving app reads the clip through the stream's uri.
            try (InputStream in = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
                assertArrayEquals(clipBytes(clips(fragment)[3]), in.readAllBytes());
            }
        }
    }

    @Test
    public void setAsToneSavesTheClipAndMakesItTheChosenDefault() throws Exception {
        grantStorage();
        allowWriteSettings(true);
        // flags and defaults follow the tone dialog's rows: row 0 ringtone, 1 notification, 2
        // alarm.
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        String[] defaults = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        for (int tab : new int[] {SPEECH, EFFECTS}) {
            Fragment fragment = openTab(tab);
            for (int row = 0; row < 3; row++) {
                // Using positions 1 to 3 gives each tone kind a different clip; for example, row 0
                // uses position 1.
                int position = row + 1;
                longPressAndChoose(fragment, position, 1);
                AlertDialog toneDialog = ShadowAlertDialog.getLatestAlertDialog();
                // Item 2 reading Alarm confirms the row order that flags and defaults rely on.
                assertEquals("Alarm", toneDialog.getListView().getAdapter().getItem(2).toString());
                shadowOf(toneDialog).clickOnItem(row);

                File file = saved(labels(fragment)[position]);
                assertArrayEquals(clipBytes(clips(fragment)[position]), Files.readAllBytes(file.toPath()));
                // The newest entry in the resolver's insert log is the one this round made.
                ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
                ContentValues values = insert.getContentValues();
                assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
                assertEquals(labels(fragment)[position], values.getAsString(MediaStore.MediaColumns.TITLE));
                for (int flag = 0; flag < 3; flag++) {
                    // Only the flag for the chosen row is true; for example, row 2 sets IS_ALARM
                    // true and the other two false.
                    assertEquals(flags[flag], flag == row, values.getAsBoolean(flags[flag]));
                }
                String defaultTone = Settings.System.getString(activity.getContentResolver(), defaults[row]);
                // The default holds the inserted collection uri plus an id segment, so only its
                // prefix is compared.
                assertTrue(defaultTone.startsWith(insert.getUri().toString() + "/"));
            }
        }
    }

    @Test
    public void setAsToneWithoutSettingsAccessLeadsToTheSettingsScreen() {
        // Storage is granted so the flow gets as far as the settings check; with the app op
        // refused, the app shows the notice.
        grantStorage();
        allowWriteSettings(false);
        for (int tab : new int[] {SPEECH, EFFECTS}) {
            // Position 0, row 1: set the first button's clip as a tone.
            longPressAndChoose(openTab(tab), 0, 1);
            TextView notice = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(activity.getString(R.string.notice_that_app_needs_access_to_settings), notice.getText().toString());

            // Idling the looper for five seconds lets the notice's timeout run; its dismissal
            // callback then starts the settings screen.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
            // The uri is built from the context's package name, which is checked here against the
            // app's id.
            assertEquals(Uri.parse("package:manit.dev.sound.SpottedDove"), settings.getData());
        }
    }
}
