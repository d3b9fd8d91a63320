/*
 * Starts StubServer, marks storage mounted and builds SaveFileActivity, then checks what its
 * annotation-driven view setup did. It checks the visibility of three views and the injected back
 * button's text. A click on the search button must run a handler that swaps the visible lists.
 * Finally the test waits until the home fragment's title text no longer shows its placeholder
 * string, which happens once its list request is answered.
 */
package com.jaldara.lib.view.annotation.parser.impl;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.savefile.act.SaveFileActivity;
import com.kkinstaller.helper.R;
import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnotationViewParserTest {

    @Test
    public void visibilityFragmentFieldsAndPackagePrivateClickMethod() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SaveFileActivity activity = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        // the layout leaves all three visible; the annotations set them
        assertEquals(View.GONE, activity.findViewById(R.id.mzw_savefile_edit_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mzw_savefile_word_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mzw_savefile_index_content).getVisibility());
        // backBtn is an injected field; its text must be the title string.
        assertEquals(activity.getString(R.string.mzw_savefile_title), activity.backBtn.getText().toString());

        // This id comes from a different R class than the activity's own views.
        TextView tag = (TextView) activity.findViewById(com.jaldara.libs.dao.R.id.mzw_index_selected_text);
        // The click swaps the views: wordListView becomes visible and contentGroup becomes gone.
        activity.findViewById(R.id.mzw_savefile_search_btn).performClick();
        assertEquals(View.VISIBLE, activity.wordListView.getVisibility());
        assertEquals(View.GONE, activity.contentGroup.getVisibility());

        // the home fragment's injected title field gets the answer of its list request
        String injected = activity.getString(R.string.mzw_search_suilt);
        // The placeholder is the string initially set on the text; any other text means the answer
        // arrived.
        Host.waitFor(() -> !tag.getText().toString().equals(injected));
    }
}
