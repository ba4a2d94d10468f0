package com.gardarex.ui;

import android.widget.TextView;

import com.gardarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the launcher's part under Robolectric, the host here: opens TagViewActivity for the tag
 * given as -Dtag, waits for its first page and prints what the screen shows. Surefire runs it only
 * when it is named: mvn -q test -Dtest=Launcher -Dtag=funny
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Prints only the rows the RecyclerView has laid out, not every item the adapter holds.
     */
    @Test
    public void start() throws Exception {
        // Falls back to "funny" when -Dtag is not set.
        TagViewActivity activity = TagViewActivityTest.open(System.getProperty("tag", "funny"));
        System.out.println(activity.tvHeader.getText());
        for (int i = 0; i < activity.recyclerview.getChildCount(); i++) {
            System.out.println(((TextView) activity.recyclerview.getChildAt(i).findViewById(R.id.tv_title)).getText());
        }
    }
}
