/*
 * Shows game install packages in two swipeable tabs, not-installed packages on page 0 and
 * installed ones on page 1. When the activity is started with a data URI, it instead parses that
 * one package file off the main thread and opens an install dialog for it. In list mode, onCreate
 * builds the two SortBaseAdapters and their pages, then starts a FastPackScaner whose callbacks
 * post to the UI thread to fill, count and sort the lists. A package-added broadcast receiver and
 * the dialog callbacks keep the lists and tab titles current, and onStop saves both lists to the
 * scan cache. pathUri decides the mode, and every list-only path checks it or depends on fields
 * that exist only in list mode.
 */
package com.jaldara.gamehelper.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;
import com.jaldara.gamehelper.facebookpage.FacebookUtils;
import com.jaldara.gamehelper.installer.adapter.ListEnum;
import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.jaldara.gamehelper.installer.adapter.ViewPageAdapter;
import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.domain.Nop;
import com.jaldara.gamehelper.installer.scan.PackScanListener;
import com.jaldara.gamehelper.installer.scan.packscan.FastPackScaner;
import com.jaldara.gamehelper.installer.scan.packscan.ScanCacheManager;
import com.jaldara.gamehelper.installer.scan.packscan.ScanCacheManagerImpl;
import com.jaldara.gamehelper.uninstall.ListControler;
import com.jaldara.gamehelper.uninstall.NotifyCallBackActivity;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.gamehelper.widget.InstallSortMenu;
import com.jaldara.gamehelper.widget.RemakeTileteViewPager;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.InstallManagerImpl;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.utils.PreferencesUtils;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.view.annotation.ViewInjectable;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class InstallActivity extends NotifyCallBackActivity implements
        ViewInjectable, View.OnClickListener {

    /**
     * Static and false in this class, and nothing here sets it, so the check in startScaner always
     * lets first() run before start().
     */
    private static boolean needCache = false;
    private LayoutInflater inflater;
    private List<View> list;
    private RemakeTileteViewPager remakePager;
    /**
     * Tab captions, built in onCreate with the not-installed label first so they line up with the
     * page order that initList gives to list.
     */
    private String[] second_title_strs;
    private TextView listTitle;
    private ListView installedListView, uninstallListView;
    private ViewGroup content, install_menu;
    private View installedNone, uninstallNone;
    private InstallDialog simpleDialog;
    private BroadcastReceiver receiver;
    /**
     * Backing lists handed to the two adapters; later reads go through getDataList() on each
     * adapter.
     */
    private List<InstallPackage> installList, uninstallList;
    private SortBaseAdapter installedSortAdapter, uninstallSortAdapter;
    private ListControler listControler;
    private View foot_left, foot_right;
    private Button batchBtn;
    private InstallSortMenu menu_dialog;
    private ScanCacheManager cacheManager;
    /**
     * Non-null only when the activity was launched with a data URI; onStop and
     * DialogButtonCallBackImpl use this to skip work on the lists, which are never built in that
     * mode.
     */
    private String pathUri;// 外部导入文件
    /**
     * Wraps the GameItem for the outside file; ParseGpk reads it in the background and fills its
     * item afterwards.
     */
    ManagerBean bean;
    private InstallManagerImpl installManager;

    private void checkpakagename() {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzw_installer_main);
        simpleDialog = new InstallDialog(
                this,
                R.layout.mzw_installer_dialog_simple,
                new DialogButtonCallBackImpl());
        KUtils.initialTOP(this, (LinearLayout) findView(R.id.k_top_status));

        pathUri = getIntent().getDataString();
        if (pathUri != null) {
            // getDataString() was non-null, so getData() is present here and its path is used as
            // the file's save location.
            String savePath = getIntent().getData().getPath();
            GameItem item = new GameItem();
            item.setSavePath(savePath);
            // nextInt(10000) gives an id in 0..9999 for this one-off item.
            item.setAppid(new Random().nextInt(10000));
            installManager = InstallManagerImpl.getInstance(InstallActivity.this);
            bean = new ManagerBean(1, DownloadStatus.NULL, item);
            ParseGpk parseGpk = new ParseGpk();
            // Parsing runs in ParseGpk.doInBackground; the dialog is only shown from
            // onPostExecute.
            parseGpk.execute(bean);
        } else {
            second_title_strs = new String[]{
                    this.getResources().getString(
                            R.string.mzw_install_not_install),
                    this.getResources().getString(R.string.mzw_install_install)};
            inflater = LayoutInflater.from(this);
            content = (ViewGroup) this.findViewById(R.id.mzw_installer_content);
            list = new ArrayList<View>();
            installList = new ArrayList<InstallPackage>();
            uninstallList = new ArrayList<InstallPackage>();
            cacheManager = new ScanCacheManagerImpl();
            // Order matters: initList creates listControler and the adapters that initView,
            // startScaner and registerReceiver all use, and it fills list before initView wraps it
            // in the ViewPageAdapter.
            initList();
            initView();
            startScaner();
            registerReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public View findView(int id) {
        return this.findViewById(id);
    }

    /**
     * Builds the tabbed pager around the pages from initList and wires the title bar buttons to
     * onClick. The sort menu is created here with both adapters, which means the adapters built
     * earlier in initList received menu_dialog while it was still null.
     */
    public void initView() {
        install_menu = (ViewGroup) findViewById(R.id.mzw_install_menu);
        remakePager = new RemakeTileteViewPager(this);
        ViewPager viewPager = new ViewPager(this);
        remakePager.setTitleContent(second_title_strs);
        initFooterView();
        ViewPageAdapter adapter = new ViewPageAdapter(list);
        remakePager.setViewPagerAdapter(adapter);
        remakePager.setViewPagerContent(viewPager);
        // listTitle shows the file being scanned during the scan and is later rewritten with
        // per-tab counts by refershTitleView.
        listTitle = (TextView) inflater.inflate(R.layout.mzw_installer_title_tag, null);
        listTitle.setSingleLine(true);
        remakePager.setAnotherView(listTitle);
        remakePager.setTitleHeight((int) getResources().getDimension(R.dimen.mzw_installer_title_size));
        remakePager.initView();
        content.addView(remakePager);
        TextView title_view = (TextView) findViewById(R.id.mzw_title_text);
        title_view.setText(getString(R.string.mzw_installer_gameinstall));
        title_view.setOnClickListener(this);
        batchBtn = (Button) findViewById(R.id.mzw_title_batch_btn);
        batchBtn.setOnClickListener(this);
        Button btn = (Button) findViewById(R.id.mzw_title_sort_btn);
        btn.setOnClickListener(this);
        Button backBtn = (Button) findViewById(R.id.mzw_title_backbtn);
        backBtn.setOnClickListener(this);
        menu_dialog = new InstallSortMenu(this, install_menu, uninstallSortAdapter,
                installedSortAdapter);
        menu_dialog.initMenuView();
        remakePager.setMenuView(menu_dialog);
        // The pager gets the batch button and the sort menu, so its own page handling can reach
        // both.
        remakePager.setBatchBtn(batchBtn);
    }

    private void showFooterView(View view) {
        remakePager.setFooterView(view);
    }

    private void dismissFooterView(View view) {
        remakePager.removeFooterView(view);
    }

    /**
     * Needs listControler and both adapters from initList. Scanner callbacks can arrive off the UI
     * thread, so each one posts its UI work through runOnUiThread.
     */
    public void startScaner() {
        FastPackScaner fastScaner = new FastPackScaner();
        fastScaner.setContext(this);
        fastScaner.registeListener(new PackScanListener() {
            @Override
            public void onScaning(final InstallPackScanBean bean) {
                super.onScaning(bean);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listTitle.setText(bean.getCurrentFile());
                    }
                });

            }

            // Sorts each found package by install type: 1 goes to the installed adapter and 2 to
            // the not-installed one; any other value is dropped. The contains check keeps a
            // package from being added twice when the cache pass and the live scan both report it.
            public synchronized void onScanedOne(final Nop nop) {
                super.onScanedOne(nop);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        InstallPackage installPackage = (InstallPackage) nop;
                        if (installPackage.getInstallType() == 1) {
                            if (!installedSortAdapter.getDataList().contains(installPackage)) {
                                installedSortAdapter.addForScan(installPackage);
                            }
                        } else if (installPackage.getInstallType() == 2) {
                            if (!uninstallSortAdapter.getDataList().contains(installPackage)) {
                                uninstallSortAdapter.addForScan(installPackage);
                            }
                        }
                    }
                });
            }

            public void onScanComplte(final InstallPackScanBean bean) {
                super.onScanComplte(bean);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Titles and adapters are refreshed only once the whole scan is done,
                        // which keeps per-package work in onScanedOne limited to adding rows.
                        InstallActivity.this.refershTitleView();
                        installedSortAdapter.notifyDataSetChanged();
                        uninstallSortAdapter.notifyDataSetChanged();
                        Toast.makeText(InstallActivity.this, R.string.mzw_scan_over,
                                Toast.LENGTH_SHORT).show();
                        // An empty list swaps its ListView for the page's "none" view. This is
                        // done here, after the scan completes, so a page is not marked empty while
                        // results are still arriving.
                        if (installedSortAdapter.getDataList().size() == 0) {
                            installedListView.setVisibility(View.GONE);
                            installedNone.setVisibility(View.VISIBLE);
                        }
                        if (uninstallSortAdapter.getDataList().size() == 0) {
                            uninstallListView.setVisibility(View.GONE);
                            uninstallNone.setVisibility(View.VISIBLE);
                        }

                        // The saved sort rule defaults to 1. The values map as 1 category, 2 time,
                        // 3 size, and 4 size then name, so with 4 the name sort is applied to an
                        // already size-sorted list. Any other value leaves the scan order as it
                        // is.
                        int sortRule = PreferencesUtils.loadPrefInt(InstallActivity.this,
                                "menu_key", 1);
                        switch (sortRule) {
                            case 1:
                                installedSortAdapter.sortForCategory();
                                uninstallSortAdapter.sortForCategory();
                                break;
                            case 2:
                                installedSortAdapter.sortForTime();
                                uninstallSortAdapter.sortForTime();
                                break;
                            case 3:
                                installedSortAdapter.sortForSize();
                                uninstallSortAdapter.sortForSize();
                                break;
                            case 4:
                                installedSortAdapter.sortForSize();
                                uninstallSortAdapter.sortForSize();
                                installedSortAdapter.sortForName();
                                uninstallSortAdapter.sortForName();
                            default:
                                break;
                        }
                    }
                });
            }
        });
        // first() runs unless both the cache-time check and needCache hold; needCache is false, so
        // first() is called on every start.
        if (!listControler.isCacheLastModifyTime() || !needCache) {
            fastScaner.first();
        }
        fastScaner.start();
    }

    /**
     * Builds both adapters and their ListViews from the same page layout. The not-installed page
     * is added to list first, making it page 0, which the footer, batch and delete logic all rely
     * on.
     */
    public void initList() {
        installedSortAdapter = new SortBaseAdapter(this, simpleDialog, installList, menu_dialog,
                ListEnum.install, null);
        uninstallSortAdapter = new SortBaseAdapter(this, simpleDialog, uninstallList, menu_dialog,
                ListEnum.uninstall, null);
        listControler = new ListControler(this, installedSortAdapter, uninstallSortAdapter);
        View installView = inflater.inflate(R.layout.mzw_installer_content_viewpager, null);
        View uninstallView = inflater.inflate(R.layout.mzw_installer_content_viewpager, null);

        installedListView = (ListView) installView.findViewById(R.id.mzw_listview);
        installedNone = installView.findViewById(R.id.mzw_none);
        // The header view is added before setAdapter, the order ListView accepts for headers.
        FacebookUtils.addHeaderAdView(this, installedListView);
        installedListView.setAdapter(installedSortAdapter);
        // Each adapter is also its list's scroll listener and is told about its ListView and empty
        // view so it can toggle them itself.
        installedListView.setOnScrollListener(installedSortAdapter);
        installedListView.setDivider(null);
        installedSortAdapter.setListView(installedListView);
        installedSortAdapter.setNoneView(installedNone);

        uninstallListView = (ListView) uninstallView.findViewById(R.id.mzw_listview);
        uninstallNone = uninstallView.findViewById(R.id.mzw_none);
        FacebookUtils.addHeaderAdView(this, uninstallListView);
        uninstallListView.setAdapter(uninstallSortAdapter);
        uninstallListView.setOnScrollListener(uninstallSortAdapter);
        uninstallSortAdapter.setListView(uninstallListView);
        uninstallSortAdapter.setNoneView(uninstallNone);

        list.add(uninstallView);
        list.add(installView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unRegisterReceiver tolerates a null receiver, which is the case in outside-file mode.
        unRegisterReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed in both modes, because simpleDialog is created before the mode split.
        simpleDialog.dismiss();
        // Merges both tabs into one HashSet so a package present in both lists is cached once. The
        // modification time of scaned.ser in the cache directory is then stored under
        // cacheTimeKey; File.lastModified returns 0 if that file does not exist.
        if (pathUri == null) {
            InstallPackScanBean bean = new InstallPackScanBean();
            bean.setContext(this);
            List<InstallPackage> installList = installedSortAdapter.getDataList(),
                    uninstallList = uninstallSortAdapter.getDataList();
            Set<InstallPackage> set = new HashSet<InstallPackage>();
            set.addAll(installList);
            set.addAll(uninstallList);
            bean.setPackageList(set);

            cacheManager.setScanCache(bean);
            PreferencesUtils.savePrefLong(this, "cacheTimeKey", new File(
                    this.getCacheDir() + "/scaned.ser").lastModified());
        }
    }

    /**
     * Inflates two copies of the same footer: foot_left serves page 0 (not installed) and
     * foot_right serves page 1 (installed). Each has batch install, batch delete and select-all
     * controls bound to its page's adapter.
     */
    public void initFooterView() {
        foot_left = inflater.inflate(R.layout.mzw_installer_foot, null);
        foot_right = inflater.inflate(R.layout.mzw_installer_foot, null);

        ViewGroup leftInstallBtn = (ViewGroup) foot_left
                .findViewById(R.id.mzw_installer_foot_install_btn);
        ViewGroup leftDeleteBtn = (ViewGroup) foot_left
                .findViewById(R.id.mzw_installer_foot_delete_btn);
        CheckBox leftCheckBox = (CheckBox) foot_left
                .findViewById(R.id.mzw_installer_foot_checkbox);

        ViewGroup rightInstallBtn = (ViewGroup) foot_right
                .findViewById(R.id.mzw_installer_foot_install_btn);
        ViewGroup rightDeleteBtn = (ViewGroup) foot_right
                .findViewById(R.id.mzw_installer_foot_delete_btn);
        CheckBox rightCheckBox = (CheckBox) foot_right
                .findViewById(R.id.mzw_installer_foot_checkbox);

        leftInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(InstallActivity.this,
                        UmengEvents.EVENT_CLICK_GAMEINSTALL_BATCH_INSTALL);
                // getBatchPositionByList returns the packages ticked in the not-installed adapter.
                // An empty selection only shows a prompt and opens no dialog.
                List<InstallPackage> list = uninstallSortAdapter.getBatchPositionByList();
                if (list.size() != 0) {
                    simpleDialog.setDialogBatchInstallMode(list, InstallActivity.this);
                } else {
                    Toast.makeText(InstallActivity.this, R.string.mzw_install_pick_pack,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        leftDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(InstallActivity.this,
                        UmengEvents.EVENT_CLICK_GAMEINSTALL_BATCH_UNINSTALL);
                List<InstallPackage> list = uninstallSortAdapter.getBatchPositionByList();
                if (list.size() != 0) {
                    // Once deletion is confirmed, DeleteNotifyViewCallBackImpl receives the
                    // deleted files and removes the matching rows from whichever page is current.
                    simpleDialog.setDialogBatchDeleteVerifyMode(list,
                            new DeleteNotifyViewCallBackImpl());
                } else {
                    Toast.makeText(InstallActivity.this, R.string.mzw_install_pick_pack,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Select-all writes the checkbox state into every package's tag on this page, then redraws
        // so the row checkboxes follow.
        leftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<InstallPackage> list = uninstallSortAdapter.getDataList();
                for (InstallPackage pack : list) {
                    if (isChecked) {
                        pack.setTag(true);
                    } else {
                        pack.setTag(false);
                    }
                }
                uninstallSortAdapter.notifyDataSetChanged();
            }
        });

        rightInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(InstallActivity.this,
                        UmengEvents.EVENT_CLICK_GAMEINSTALL_BATCH_INSTALL);
                // Same as the left install button, but it reads the selection from the installed
                // adapter.
                List<InstallPackage> list = installedSortAdapter.getBatchPositionByList();
                if (list.size() != 0) {
                    simpleDialog.setDialogBatchInstallMode(list, InstallActivity.this);
                } else {
                    Toast.makeText(InstallActivity.this, R.string.mzw_install_pick_pack,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        rightDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(InstallActivity.this,
                        UmengEvents.EVENT_CLICK_GAMEINSTALL_BATCH_UNINSTALL);
                List<InstallPackage> list = installedSortAdapter.getBatchPositionByList();
                if (list.size() != 0) {
                    simpleDialog.setDialogBatchDeleteVerifyMode(list,
                            new DeleteNotifyViewCallBackImpl());
                } else {
                    Toast.makeText(InstallActivity.this, R.string.mzw_install_pick_pack,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        rightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies the checkbox state to every package on the installed page only; the
                // other page's tags are left unchanged.
                List<InstallPackage> list = installedSortAdapter.getDataList();
                for (InstallPackage pack : list) {
                    if (isChecked) {
                        pack.setTag(true);
                    } else {
                        pack.setTag(false);
                    }
                }
                installedSortAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * The title text and the back button both close the activity. The batch button toggles
     * selection mode for the current page only, and the sort button toggles the sort menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mzw_title_text:
            case R.id.mzw_title_backbtn:
                finish();
                break;
            case R.id.mzw_title_batch_btn:
                MobclickAgent.onEvent(this, UmengEvents.EVENT_CLICK_GAMEINSTALL_BATCH);
                // If the footer is showing, leave batch mode; otherwise enter it. Page 0 pairs
                // foot_left with the not-installed adapter and page 1 pairs foot_right with the
                // installed one, and the button label switches between batch and cancel to match.
                if (remakePager.isFooterViewShown()) {
                    if (remakePager.getViewPager().getCurrentItem() == 0) {
                        dismissFooterView(foot_left);
                        uninstallSortAdapter.checkMode(false);
                    } else {
                        dismissFooterView(foot_right);
                        installedSortAdapter.checkMode(false);
                    }
                    batchBtn.setText(this.getResources().getString(R.string.mzw_title_batch));
                } else {
                    batchBtn.setText(this.getResources().getString(
                            R.string.mzw_installer_dialog_cancel));
                    if (remakePager.getViewPager().getCurrentItem() == 0) {
                        showFooterView(foot_left);
                        uninstallSortAdapter.checkMode(true);
                    } else {
                        showFooterView(foot_right);
                        installedSortAdapter.checkMode(true);
                    }
                }
                // Any open sort menu is closed so it does not sit over the footer that was just
                // shown or hidden.
                if (menu_dialog != null && menu_dialog.isShown()) {
                    menu_dialog.dismiss();
                }
                break;
            case R.id.mzw_title_sort_btn:
                MobclickAgent.onEvent(this, UmengEvents.EVENT_CLICK_GAMEINSTALL_SORT);
                // menu_dialog is normally created in initView, so this branch only builds it if it
                // is still missing.
                if (menu_dialog == null) {
                    menu_dialog = new InstallSortMenu(this, install_menu, uninstallSortAdapter,
                            installedSortAdapter);
                    menu_dialog.initMenuView();
                    remakePager.setMenuView(menu_dialog);
                }
                if (menu_dialog.isShown()) {
                    menu_dialog.dismiss();
                } else {
                    menu_dialog.show();
                }
                break;
        }
    }

    @Override
    public void onNotify(InstallPackage pack, DialogContentType type) {
        switch (type) {
            case installedContent:
            case singleInstallContent:
            case batckInstallContent:
                try {
                    PackageManager pm = this.getPackageManager();
                    // throws if the package is not actually installed
                    pm.getPackageInfo(pack.getPackageName(), 0);
                    // Reached only when getPackageInfo did not throw. The empty catch means a
                    // package that is not really installed leaves the lists and titles as they
                    // were.
                    listControler.installOne(pack);
                    refershTitleView();
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Listens for ACTION_PACKAGE_ADDED. The filter needs the package data scheme, because these
     * broadcasts carry a package: URI and a filter without a scheme would not match them.
     */
    public void registerReceiver() {
        IntentFilter f = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        f.addDataScheme("package");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    String packageName = intent.getDataString();
                    // strip the "package:" prefix
                    packageName = packageName.substring(8);
                    listControler.installOne(packageName);
                    refershTitleView();
                }
            }
        };
        registerReceiver(receiver, f);
    }

    /**
     * Guarded because receiver is only created in list mode, and unregisterReceiver throws for a
     * receiver that was never registered.
     */
    public void unRegisterReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Formats each tab's title as its count, four spaces and its total size, made readable by
     * Formatter.formatFileSize (1048576 bytes prints as a megabyte figure). The not-installed
     * string comes first to match page 0.
     */
    public void refershTitleView() {
        StringBuilder installTitleTag = new StringBuilder(
                getResources().getString(
                        R.string.mzw_title_info, String.valueOf(installedSortAdapter.getCount()),
                        "    ", Formatter.formatFileSize(this, installedSortAdapter.getTotleSize())));
        StringBuilder uninstallTitleTag = new StringBuilder(getResources().getString(
                R.string.mzw_title_info, String.valueOf(uninstallSortAdapter.getCount()),
                "    ", Formatter.formatFileSize(this, uninstallSortAdapter.getTotleSize())));
        remakePager.notifyAnotherView(new String[]{uninstallTitleTag.toString(),
                installTitleTag.toString()});

    }

    /**
     * Parses the outside package on a worker thread, then on the UI thread copies its details into
     * bean's GameItem and a new InstallPackage before opening the single-install dialog. A null
     * result shows nothing.
     */
    public class ParseGpk extends AsyncTask<ManagerBean, Void, Mainifest> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Mainifest doInBackground(ManagerBean... params) {
            // Uses installManager, which onCreate sets before execute, and the bean passed from
            // there.
            return installManager.parseGPK(params[0]);
        }

        @Override
        protected void onPostExecute(Mainifest result) {
            super.onPostExecute(result);
            if (result != null) {
                String appName = result.getAppName();
                Bitmap appIcon = result.getIcon();
                long appSize = result.getAppSize();
                String version = result.getVersionName();
                // The info line is the formatted size followed by " | v" and the version name, so
                // version 1.2 gives "<size> | v1.2".
                String infomation = Formatter.formatFileSize(InstallActivity.this, appSize) + " | v" + version;
                // The icon is turned into bytes and encoded with Base.encode so it can be stored
                // as a string on the GameItem.
                String strIcon = Base.encode(IoUtils.convertDrawable(new BitmapDrawable(appIcon)));
                GameItem item = (GameItem) bean.getItem();
                item.setIconpath(strIcon);
                item.setTitle(appName);
                item.setBackground(infomation);
                item.setPackagename(result.getPackageName());
                InstallPackage pack = new InstallPackage();
                pack.setName(appName);
                pack.setPackageName(result.getPackageName());
                pack.setSize(appSize);
                // Marked type 2, and the dialog callback is empty, so nothing in this class reacts
                // to what the user chooses there.
                pack.setType(2);
                pack.setSavePath(item.getSavePath());
                pack.setVersionName(version);
                pack.setIcon(new BitmapDrawable(appIcon));

                simpleDialog.setDialogSingleInstallMode(pack, new InstallDialog.InstallNotifyCallBack() {

                    @Override
                    public void onNotify(InstallPackage pack, DialogContentType type) {

                    }
                });
            }
        }
    }

    /**
     * Only the delete button acts, recognised by comparing its label with the delete string. The
     * package comes from the button's tag; install type 1 removes it from the installed adapter
     * and any other type from the not-installed one, after which the titles are refreshed.
     */
    public class DialogButtonCallBackImpl implements InstallDialog.DialogButtonCallBack {
        @Override
        public void onDialogBtnClick(View btn) {
            if (((TextView) btn).getText().equals(getString(R.string.mzw_installer_dialog_delete))) {
                InstallPackage pack = (InstallPackage) btn.getTag();
                // The existing comment covers outside-file mode; the early return matters because
                // the adapters are null in that mode.
                if (pathUri != null) { // an outside file: no lists to update
                    simpleDialog.dismiss();
                    return;
                }
                if (pack.getInstallType() == 1) {
                    installedSortAdapter.removeOneItem(pack);
                    MobclickAgent.onEvent(InstallActivity.this,
                            UmengEvents.EVENT_CLICK_DIALOG_DELETE_INSTALLED);
                } else {
                    uninstallSortAdapter.removeOneItem(pack);
                    MobclickAgent.onEvent(InstallActivity.this,
                            UmengEvents.EVENT_CLICK_DIALOG_DELETE_NOTINSTALL);
                }
                simpleDialog.dismiss();
                refershTitleView();
            }
        }
    }

    /**
     * Receives the files that a batch delete removed and drops their packages from the current
     * page only.
     */
    public class DeleteNotifyViewCallBackImpl implements InstallDialog.DeleteNotifyViewCallBack {
        @Override
        public void onNotifyView(List<File> fileList) {

            // The page index decides which adapter is searched; packages are matched when their
            // save path equals the file's absolute path.
            int index = remakePager.getViewPager().getCurrentItem();
            List<InstallPackage> removePacks = new ArrayList<InstallPackage>();
            if (index == 0) {
                List<InstallPackage> list = uninstallSortAdapter.getDataList();
                for (InstallPackage pack : list) {
                    for (File file : fileList) {
                        if (pack.getSavePath().equals(file.getAbsolutePath())) {
                            removePacks.add(pack);
                        }
                    }
                }
                // Matched packages are collected first and removed afterwards through
                // listControler, so the adapter list is not changed while it is being iterated.
                listControler.batchRemoveUninstallPck(removePacks);
            } else {
                List<InstallPackage> list = installedSortAdapter.getDataList();
                for (InstallPackage pack : list) {
                    for (File file : fileList) {
                        if (pack.getSavePath().equals(file.getAbsolutePath())) {
                            removePacks.add(pack);
                        }
                    }
                }
                listControler.batchRemoveInstallPck(removePacks);
            }
            refershTitleView();
        }

    }

    @Override
    public Context getContext() {
        return this;
    }
}
