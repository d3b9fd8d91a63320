/*
 * Runs the home screen and drives the game-data cleaner from one main button whose label doubles
 * as its state. onCreate builds two scanners and two cleaners that last as long as the activity
 * and are exposed through getters. onTabChange swaps between the home entries and the cleaner, and
 * the tab field records which one is showing. onCleanClick reads the button label to choose
 * between starting a scan, starting a clean and stopping. The end listeners call back into scanEnd
 * and cleanEnd, which read the byte count the fragment kept and update the title, a toast and,
 * after a clean, the storage rows.
 */
package com.jaldara.gamehelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.about.AboutActivity;
import com.jaldara.gamehelper.about.SetterActivity;
import com.jaldara.gamehelper.clean.fragment.CleanFragment;
import com.jaldara.gamehelper.clean.fragment.IndexFragment;
import com.jaldara.gamehelper.clean.iclean.GameDataCleanImpl;
import com.jaldara.gamehelper.clean.iclean.IClean;
import com.jaldara.gamehelper.clean.iclean.PackCleanImpl;
import com.jaldara.gamehelper.clean.iscan.GameDataScanImpl;
import com.jaldara.gamehelper.clean.iscan.IScan;
import com.jaldara.gamehelper.clean.utils.VolumeManager;
import com.jaldara.gamehelper.facebookpage.ExitDialog;
import com.jaldara.gamehelper.facebookpage.FacePage;
import com.jaldara.gamehelper.installer.InstallActivity;
import com.jaldara.gamehelper.installer.scan.packscan.FastPackScaner;
import com.jaldara.gamehelper.kkstart.KKGamerActivity;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;

/**
 * Home screen: storage rows, the clean state block with the main button, and the content area
 * that shows the home entries (IndexFragment) or the cleaner (CleanFragment).
 */
public class IndexActivity extends AbstractFragmentActivity {

    /**
     * Tab tags passed to onTabChange; any tag other than TAB_CLEAN means the home entries.
     */
    private static final String TAB_INDEX = "index";
    private static final String TAB_CLEAN = "clean";

    /**
     * Main button; its label is the state: scan start/stop, clean all/stop.
     */
    @ViewInject(id = R.id.main_start_image, clickMethod = "onCleanClick")
    public TextView clean;
    @ViewInject(id = R.id.mzw_main_clean_state_content)
    public TextView cleanStateContent;
    @ViewInject(id = R.id.mzw_main_clean_state_title)
    TextView cleanStateTitle;
    @ViewInject(id = R.id.main_start_image2install, clickMethod = "onInstallClick")
    View install;
    @ViewInject(id = R.id.tofacepage, clickMethod = "onFacePageClick")
    View facePage;
    @ViewInject(id = R.id.togameloft, clickMethod = "onKKGamerClick")
    View kkGamer;
    @ViewInject(id = R.id.mzw_back, clickMethod = "onBackClick")
    View back;

    // one of each for the life of the activity: CleanFragment registers on them in every onResume
    private IScan dataScaner;
    private FastPackScaner packScaner;
    private IClean dataCleanner;
    private IClean packCleanner;

    private IndexFragment indexFragment;
    private CleanFragment cleanFragment;
    /**
     * Last tag given to onTabChange; onCleanClick and onBackPressed test it against TAB_CLEAN.
     */
    private String tab = TAB_INDEX;

    /**
     * A single listener, reused for every scan started from the button, that reports through
     * scanEnd.
     */
    private CleanFragment.MethodEndListener scanEndListener = new CleanFragment.MethodEndListener() {
        @Override
        public void onMethodEnd() {
            scanEnd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the scanners exist before any fragment starts a scan; GameDataScanImpl needs this thread
        dataScaner = new GameDataScanImpl();
        packScaner = new FastPackScaner();
        dataCleanner = new GameDataCleanImpl();
        packCleanner = new PackCleanImpl();
        // The status bar set-up and the storage rows below look up views, so they come after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        KUtils.initialTOP(this, (LinearLayout) findViewById(R.id.k_main_menu_status));
        refreshVolumes();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.mzw_main;
    }

    @Override
    public int getRootContentId() {
        return R.id.mzw_main_content;
    }

    @Override
    protected void initFragment() {
        indexFragment = new IndexFragment();
        add(indexFragment);
    }

    public IScan getDataScaner() {
        return dataScaner;
    }

    public FastPackScaner getPackScaner() {
        return packScaner;
    }

    public IClean getDataCleanner() {
        return dataCleanner;
    }

    public IClean getPackCleanner() {
        return packCleanner;
    }

    /**
     * "clean" shows the cleaner, anything else the home entries. The cleaner is added once and then
     * only hidden and shown, since its listeners stay registered on the scanners and cleaners.
     */
    public void onTabChange(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (TAB_CLEAN.equals(tag)) {
            // The first visit adds the cleaner into the root content area; later visits only show
            // the same instance, which keeps its state and counts.
            if (cleanFragment == null) {
                cleanFragment = new CleanFragment();
                ft.add(getRootContentId(), cleanFragment);
            } else {
                ft.show(cleanFragment);
            }
            ft.hide(indexFragment);
        } else {
            // Leaving the cleaner hides it rather than removing it.
            ft.hide(cleanFragment).show(indexFragment);
        }
        ft.commit();
        // Stored once the commit is queued, so tab reflects the request even before the
        // transaction runs.
        tab = tag;
    }

    /**
     * The scan chain is over; cleanFragment.dataSizeCount holds the bytes found.
     */
    public void scanEnd() {
        // A positive count shows the formatted size; zero or a negative count shows the
        // nothing-to-clean text.
        long size = cleanFragment.dataSizeCount;
        if (size > 0) {
            cleanStateTitle.setText(getString(R.string.mzw_clean_data_size, Formatter.formatFileSize(this, size)));
        } else {
            cleanStateTitle.setText(R.string.mzw_no_clean);
        }
        Toast.makeText(this, R.string.mzw_scan_end_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * A clean is over; cleanFragment.dataSizeCount holds the bytes cleaned.
     */
    public void cleanEnd() {
        cleanStateTitle.setText(getString(R.string.mzw_cleaned_data_size,
                Formatter.formatFileSize(this, cleanFragment.dataSizeCount)));
        Toast.makeText(this, R.string.mzw_clean_end_toast, Toast.LENGTH_SHORT).show();
        // The storage rows are rebuilt so they show the space after the clean.
        refreshVolumes();
    }

    public void changeCleanState(int stringResId) {
        cleanStateTitle.setText(stringResId);
    }

    /**
     * Named in the annotation on clean, so renaming this method must be matched there.
     */
    void onCleanClick(View v) {
        if (cleanFragment == null) {
            // the cleaner scans as soon as it is first shown
            onTabChange(TAB_CLEAN);
            return;
        }
        // From the home tab the cleaner is shown first, and the same click then acts on the
        // current label.
        if (!TAB_CLEAN.equals(tab)) {
            onTabChange(TAB_CLEAN);
        }
        // The label is the state: it is compared with localized strings, so any text set elsewhere
        // must come from exactly these resources.
        String label = clean.getText().toString();
        if (label.equals(getString(R.string.mzw_scan_start))) {
            cleanFragment.startScan(scanEndListener, 10008, 10007);
        } else if (label.equals(getString(R.string.mzw_clean_all))) {
            // Zeroed first so that cleanEnd reports only the bytes this clean freed, not the ones
            // the scan counted.
            cleanFragment.dataSizeCount = 0;
            changeCleanState(R.string.mzw_clean_all);
            cleanFragment.startClean(new CleanFragment.MethodEndListener() {
                @Override
                public void onMethodEnd() {
                    cleanEnd();
                }
            }, 11004, 11005);
        } else {
            // Any other label is taken as a stop request: a scan-stop label goes back to scan
            // start, and every other label goes back to clean all.
            cleanFragment.stop();
            clean.setText(label.equals(getString(R.string.mzw_scan_stop)) ? R.string.mzw_scan_start
                    : R.string.mzw_clean_all);
        }
    }

    void onInstallClick(View v) {
        startActivity(new Intent(this, InstallActivity.class));
    }

    void onFacePageClick(View v) {
        startActivity(new Intent(this, FacePage.class));
    }

    void onKKGamerClick(View v) {
        startActivity(new Intent(this, KKGamerActivity.class));
    }

    void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back from the cleaner stops any running work, resets the button to scan start and
        // returns home; from home it shows ExitDialog instead of finishing.
        if (TAB_CLEAN.equals(tab)) {
            cleanFragment.stop();
            clean.setText(R.string.mzw_scan_start);
            onTabChange(TAB_INDEX);
        } else {
            new ExitDialog(this, R.style.face_dialog).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mzw_main_setting:
            startActivity(new Intent(this, SetterActivity.class));
            return true;
        case R.id.mzw_main_about:
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the rom, inner and external storage rows through VolumeManager.
     */
    private void refreshVolumes() {
        VolumeManager.initCleanProgress(this, findViewById(R.id.mzw_space_rom));
        VolumeManager.initCleanProgress(this, findViewById(R.id.mzw_space_inner));
        VolumeManager.initCleanProgress(this, findViewById(R.id.mzw_space_external));
    }
}
