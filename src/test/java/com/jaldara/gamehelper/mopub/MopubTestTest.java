/*
 * Starts `MopubTest` and checks that the first view of its layout shows the `ad_title` string.
 */
package com.jaldara.gamehelper.mopub;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MopubTestTest {

    @Test
    public void showsItsLayout() {
        MopubTest activity = Robolectric.buildActivity(MopubTest.class).setup().get();
        // The content frame's first child is the layout root, whose first child must be a
        // `TextView`.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.ad_title), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
