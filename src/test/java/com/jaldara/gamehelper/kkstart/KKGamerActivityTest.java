/*
 * Taps the `togameloft` view on the home screen, checks that this opens `KKGamerActivity`, then
 * starts that activity from the captured intent. It then confirms that the first view of its
 * layout shows the app name.
 */
package com.jaldara.gamehelper.kkstart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldara.gamehelper.IndexActivity;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KKGamerActivityTest {
    @Test
    public void opensFromHomeWithItsLayout() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.findViewById(R.id.togameloft).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(KKGamerActivity.class.getName(), started.getComponent().getClassName());

        KKGamerActivity activity = Robolectric.buildActivity(KKGamerActivity.class, started).setup().get();
        // The content frame's first child is the root of the inflated layout; its own first child
        // is expected to be the title `TextView`.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
