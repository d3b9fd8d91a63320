/*
 * Checks the ad page end to end. StartApp brings up the home screen, and the intent its button
 * queues is replayed into a built FacePage. The test then checks the list rows, the hidden first
 * content block and the two buttons.
 */
package com.jaldara.gamehelper.facebookpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.StartApp;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePageTest {

    @Test
    public void adPageListsTheAdsTheSplashLoaded() throws Exception {
        // the splash loads the ads before it opens home
        IndexActivity home = (IndexActivity) StartApp.start();
        home.findViewById(R.id.tofacepage).performClick();
        // getNextStartedActivity takes the intent that the click queued, so the page is built from
        // exactly what home sent.
        Intent toPage = shadowOf(home).getNextStartedActivity();
        assertEquals(FacePage.class.getName(), toPage.getComponent().getClassName());

        FacePage page = Robolectric.buildActivity(FacePage.class, toPage).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.layout_content_first).getVisibility());
        ListView list = page.findViewById(R.id.facepage_listview);
        ListAdapter adapter = list.getAdapter();
        // 5 ads and 2 description rows: des0, two large ads, des1, three small ads
        assertEquals(7, adapter.getCount());
        assertEquals(page.getString(R.string.facepage_des0), text(adapter.getView(0, null, list), R.id.facepage_des_text));
        assertEquals(page.getString(R.string.facepage_des1), text(adapter.getView(3, null, list), R.id.facepage_des_text));
        // Large and small ad rows use different title views, and requiring non-empty, differing
        // texts shows that both kinds of row were filled and not with the same text.
        String large = text(adapter.getView(1, null, list), R.id.native_ad_title);
        String small = text(adapter.getView(4, null, list), R.id.list_name);
        assertTrue(large.length() > 0 && small.length() > 0 && !large.equals(small));

        // Tapping the call-to-action must leave the page open, so only the back button's tap
        // finishes it.
        page.findViewById(R.id.facepage_ad_call_to_action).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.facebookpage_backbtn).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Fails with a cast or null error if the row lacks the id or the view with that id is not a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
