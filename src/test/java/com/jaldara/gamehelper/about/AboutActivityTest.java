/*
 * Drives the about screen the way a user reaches it: the home menu starts it, the test builds it
 * from the captured intent, then clicks each row and reads back the intent that click started.
 * Each getNextStartedActivity call takes one started intent off the queue, so every click has to
 * be followed by its own read, in the same order.
 */
package com.jaldara.gamehelper.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jaldara.gamehelper.IndexActivity;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutFromHomeMenuShowsVersionAndOpensItsRows() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.mzw_main_about);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent, not a fresh one, gives the activity whatever the menu
        // put into it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.mzw_about_appversion)).getText().toString());

        about.findViewById(R.id.mzw_about_list1).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside a chooser, so it is read from the chooser's EXTRA_INTENT
        // extra and not from the started intent itself.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        about.findViewById(R.id.mzw_about_list2).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link rows are checked against string resources, not literals, so the expected data
        // string follows whatever the resources hold.
        assertEquals(about.getString(R.string.mzw_about_list22), view.getDataString());
        about.findViewById(R.id.mzw_about_list3).performClick();
        assertEquals(about.getString(R.string.mzw_about_list32), shadowOf(about).getNextStartedActivity().getDataString());

        // The back layout finishes the activity without starting another, so finishing is the only
        // result there is to check.
        about.findViewById(R.id.mzw_back_layout).performClick();
        assertTrue(about.isFinishing());
    }
}
