/*
 * Clicks TestActivity's load buttons with the stub server running and compares the text each click
 * writes into ctxt. The button ids come from the library's R class and the text views from the
 * app's R class.
 */
package com.jaldara.gamehelper.clean.test;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jaldara.gamehelper.Host;
import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void buttonsLoadTheDictionaryFromTheirTime() throws Exception {
        StubServer.start();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        // button1 is expected to list all three dictionary titles, one per line.
        assertEquals("Racing Example\nPuzzle Example\nRPG Example\n", click(activity, com.jaldara.libs.dao.R.id.button1));
        assertEquals(View.VISIBLE, activity.findViewById(com.kkinstaller.helper.R.id.content1).getVisibility());
        // the time typed in the box (2013-06-06): only what changed after it
        assertEquals("RPG Example\n", click(activity, com.jaldara.libs.dao.R.id.button4));
        // button3 is expected to write "empty".
        assertEquals("empty", click(activity, com.jaldara.libs.dao.R.id.button3));
    }

    private static String click(TestActivity activity, int button) throws Exception {
        TextView ctxt = activity.findViewById(com.kkinstaller.helper.R.id.ctxt);
        // Clearing the field first stops the wait from matching the text left by the previous
        // button.
        ctxt.setText("");
        activity.findViewById(button).performClick();
        // Waits until the field is non-empty and differs from the literal it is compared with
        // here.
        Host.waitFor(() -> ctxt.length() > 0 && !ctxt.getText().toString().equals("开始加载"));
        return ctxt.getText().toString();
    }
}
