/*
 * Takes the activity through its whole start-up, then reads the TabLayout and the selected tab's
 * grid and writes them to standard output. Nothing is asserted, so the run passes whenever
 * start-up succeeds.
 */
package com.example.sound;

import android.widget.Button;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import manit.dev.sound.SpottedDove.R;

/**
 * The start: does the phone launcher's part under Robolectric, which stands in for the phone. It
 * opens HomeActivity and prints what the screen shows: the tab titles, then the buttons of the
 * visible tab's grid, as they show when scrolled through. Run alone by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            screen.append(tab.isSelected() ? "[" + tab.getText() + "] " : tab.getText() + " ");
        }
        screen.append('\n');
        // Position 0 reads tabTwoGridView and any other position reads tabThreeGridView;
        // findViewById finds only a grid whose fragment view is attached.
        GridView grid = activity.findViewById(tabs.getSelectedTabPosition() == 0 ? R.id.tabTwoGridView : R.id.tabThreeGridView);
        for (int i = 0; i < grid.getCount(); i++) {
            // With no view to reuse, getView builds a fresh button for each position, including
            // rows scrolled off screen.
            Button button = (Button) grid.getAdapter().getView(i, null, grid);
            screen.append("  (").append(button.getText()).append(")\n");
        }
        System.out.print(screen);
    }
}
