package com.jaldara.gamehelper.facebookpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.jaldara.gamehelper.IndexActivity;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backAtHomeShowsTheExitAdAndCancelClosesHome() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        TextView title = dialog.findViewById(R.id.native_ad_title);
        assertEquals(FacebookUtils.getStaticFacebookAd(home).getAdTitle(), title.getText().toString());

        dialog.findViewById(R.id.facead_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }
}
