/*
 * Drives the home screen through Robolectric. The first test starts the app through StartApp and
 * checks the rows. It then checks that each entry and menu item starts the expected screen, and
 * that Back shows the exit dialog, whose cancel button closes it and finishes home. The second
 * test taps entries and destroys the screen before their delayed start, then checks that nothing
 * opens. nextStarted pops one recorded intent per call, so each check sees only the start its own
 * tap caused.
 */
package com.jaldara.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.jaldara.gamehelper.about.AboutActivity;
import com.jaldara.gamehelper.about.SetterActivity;
import com.jaldara.gamehelper.facebookpage.ExitDialog;
import com.jaldara.gamehelper.facebookpage.FacePage;
import com.jaldara.gamehelper.facebookpage.FacebookUtils;
import com.jaldara.gamehelper.installer.InstallActivity;
import com.jaldara.gamehelper.kkstart.KKGamerActivity;
import com.jaldara.gamehelper.savefile.act.SaveFileActivity;
import com.jaldara.gamehelper.uninstall.UninstallActivity;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /** The home screen's blocks and rows, its entries and menu items, and Back's exit dialog. */
    @Test
    public void homeShowsRowsOpensEntriesAndExits() throws Exception {
        // The cast holds only if the app's start sequence ends on the home screen.
        IndexActivity home = (IndexActivity) StartApp.start();
        View cleanRow = home.findViewById(R.id.mzw_main_installer_install);
        assertEquals(home.getString(R.string.k_main_below0_title),
                ((TextView) cleanRow.findViewById(R.id.mzw_main_list_item_title)).getText().toString());
        // Reads home.clean directly, so that field has to stay reachable from this package.
        assertEquals(home.getString(R.string.mzw_scan_start), home.clean.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mzw_space_inner).getVisibility());
        // the online switch show_savefile is on
        assertEquals(View.VISIBLE, home.findViewById(R.id.mzw_main_savefile).getVisibility());

        assertOpens(home, R.id.mzw_main_savefile, SaveFileActivity.class);
        assertOpens(home, R.id.main_start_image2install, InstallActivity.class);
        assertOpens(home, R.id.tofacepage, FacePage.class);
        assertOpens(home, R.id.togameloft, KKGamerActivity.class);
        // Uninstall opens after a delay, so the looper is advanced 600 ms before checking, unlike
        // the entries checked through assertOpens.
        home.findViewById(R.id.mzw_main_installer_uninstall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(UninstallActivity.class.getName(), nextStarted(home));

        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Two items, settings and about, each checked below.
        assertEquals(2, menu.size());
        home.onOptionsItemSelected(menu.findItem(R.id.mzw_main_setting));
        assertEquals(SetterActivity.class.getName(), nextStarted(home));
        home.onOptionsItemSelected(menu.findItem(R.id.mzw_main_about));
        assertEquals(AboutActivity.class.getName(), nextStarted(home));

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        // The dialog's title has to match the title of the static ad from FacebookUtils.
        assertEquals(FacebookUtils.getStaticFacebookAd(home).getAdTitle(),
                ((TextView) exit.findViewById(R.id.native_ad_title)).getText().toString());
        exit.findViewById(R.id.facead_exit_cancel).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());
    }

    /** Entries tapped just before the home screen is destroyed open nothing and do not crash. */
    @Test
    public void entriesTappedBeforeTheScreenGoesDoNotCrash() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity home = controller.get();
        // These taps come before the delay the first test waits out, so the destroy below happens
        // while their starts are still pending.
        home.findViewById(R.id.mzw_main_installer_install).performClick();
        home.findViewById(R.id.mzw_main_installer_uninstall).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Null means no screen was started at all, not just that a different one was.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void assertOpens(IndexActivity home, int id, Class<?> screen) {
        home.findViewById(id).performClick();
        assertEquals(screen.getName(), nextStarted(home));
    }

    private static String nextStarted(IndexActivity home) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts. When there are none, it returns null and the test fails with a
        // NullPointerException.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }
}
