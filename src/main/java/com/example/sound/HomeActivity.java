/*
 * Builds the two-tab screen: a ViewPager whose adapter makes a speech fragment at position 0 and
 * an effects fragment otherwise, linked to the TabLayout, which takes its titles from the adapter.
 * The activity also owns the single MediaPlayer that the fragments share, and stopPlaying tears it
 * down.
 */
package com.example.sound;

import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.sound.tabs.SoundEffectsFragment;
import app.sound.tabs.SpeechSoundsFragment;
import manit.dev.sound.SpottedDove.R;

/**
 * The app's screen: two tabs, speech clips and effects. The tabs' buttons play their clips through
 * mediaPlayer.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Null while nothing plays; stopPlaying sets it back to null after release, so a released
     * player is never stopped twice.
     */
    public MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final int[] titles = {R.string.speech_tab_title, R.string.effects_tab_title};
        ViewPager pager = findViewById(R.id.pager);
        // Only the shown tab is resumed. getCount is titles.length, which is 2, so getItem only
        // ever gets positions 0 and 1.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SpeechSoundsFragment() : new SoundEffectsFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /** Stops and releases the clip that is playing, if any, so that only one player runs. */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
