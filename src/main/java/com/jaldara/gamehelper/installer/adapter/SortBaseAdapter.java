/*
 * Feeds rows to a ListView for one of three lists chosen by a ListEnum: the install and uninstall
 * lists show InstallPackage rows, and the discharge list shows GameInfo rows. Scan results come in
 * through the two addForScan overloads, which place each entry by kind. The remove methods take
 * rows out and swap the list for the empty view when the last row goes. Taps on a row or its
 * button open a mode of the shared InstallDialog; in check mode a tap toggles a selection kept in
 * each Nop's tag, which getBatchPositionByList collects. Dialog callbacks remove finished rows and
 * keep the running size total up to date.
 */
package com.jaldara.gamehelper.installer.adapter;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;
import com.jaldara.gamehelper.installer.DialogContentType;
import com.jaldara.gamehelper.installer.InstallDialog;
import com.jaldara.gamehelper.installer.domain.GameInfo;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.domain.Nop;
import com.jaldara.gamehelper.installer.scan.packscan.ScanCacheManager;
import com.jaldara.gamehelper.uninstall.NotifyCallBackActivity;
import com.jaldara.gamehelper.uninstall.UninstallActivity;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.gamehelper.widget.InstallSortMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 安装，卸载，普通删除
 * 
 */
public class SortBaseAdapter extends BaseAdapter implements View.OnClickListener, InstallDialog.UninstallNotifyViewCallBack, AbsListView.OnScrollListener,
        InstallDialog.InstallNotifyCallBack {

    /**
     * Used to inflate rows, read strings, log analytics events and pass on to the dialog's install
     * and reinstall modes.
     */
    private NotifyCallBackActivity context;

    /**
     * Holds the very list given to the constructor or to addAllItem, so the caller and this
     * adapter add to and remove from the same object.
     */
    private List<Nop> packageList;

    /**
     * Chooses how rows are read: install and uninstall rows are cast to InstallPackage, and any
     * other type is treated as GameInfo in getView, the comparators and onClick.
     */
    private ListEnum type;

    /**
     * Number of games added with a non-empty first data path. Those are inserted at index 0 and
     * the rest at index packCount, so games with data stay ahead of games without. Example: add A
     * (data) gives [A] and count 1; B (no data) goes to index 1, giving [A,B]; C (data) goes to
     * index 0, giving [C,A,B].
     */
    private int packCount;

    /**
     * Flipped by sortForTime and sortForSize on each call; nothing else in this class reads it.
     */
    boolean sort;

    /**
     * Number of GPK packages passed to addForScan. A named, unbroken APK is inserted at
     * min(gpkCount, size), which puts it just after the block of GPKs at the head of the list.
     */
    private int gpkCount;

    /**
     * Dismissed whenever a row is clicked or the list's scroll state changes.
     */
    private InstallSortMenu menu_dialog;

    /**
     * Single-item dialog opened by onClick. As the discharge list's uninstall dialog, it calls
     * back into onNotifyView.
     */
    private InstallDialog dialog;

    /**
     * When true, rows show a checkbox in place of the operation button, and row taps toggle
     * selection instead of opening the dialog.
     */
    private boolean checkMode;

    /**
     * Running total of the sizes of the rows held. addForScan raises it, and removeOneItem and
     * removeItems lower it.
     */
    private long totlesize;

    /**
     * Row position of the last content-area click. The delayed runnables in onClick read it when
     * they run, 450 ms later, not when the click happened.
     */
    private int pos = 0;

    /**
     * Together with noneView, lets add and remove calls swap between the list and the empty view;
     * if either is unset, no swapping happens.
     */
    private ListView listView;

    /**
     * Told the total size freed each time onNotifyView removes rows.
     */
    private UninstallActivity.ListCallBack uninstallCallBack;

    private ScanCacheManager cacheManager;

    private View noneView;

    private BroadcastReceiver onListChangeReceiver;

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setNoneView(View noneView) {
        this.noneView = noneView;
    }

    /**
     * The listView, noneView and cacheManager references are not taken here and must be set
     * through their setters.
     */
    public SortBaseAdapter(NotifyCallBackActivity context, InstallDialog dialog, List packageList, InstallSortMenu menu_dialog, ListEnum type,
            UninstallActivity.ListCallBack uninstallCallBack) {
        this.uninstallCallBack = uninstallCallBack;
        this.menu_dialog = menu_dialog;
        this.dialog = dialog;
        this.packageList = packageList;
        this.context = context;
        this.type = type;
    }

    public void setCacheManager(ScanCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, so the adapter can be attached before any data exists.
        return packageList == null ? 0 : (packageList.size() == 0 ? 0 : packageList.size());
    }

    public List getDataList() {
        return packageList;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row; callers needing the Nop read it from
        // getDataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views of one inflated row. It is kept as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {

        public TextView name;
        public TextView size;
        public TextView version;
        public ImageView type;
        public Button operation;
        public ImageView icon;

        public CheckBox checkBox;// 多选框

        /**
         * Row content area; getView tags it with the position and, under the checkbox id key, with
         * the row's CheckBox, both of which onClick reads.
         */
        public ViewGroup clickLayout;

        /**
         * Given an empty click listener in getView, so taps on this area are taken up without any
         * action.
         */
        public ViewGroup operationLayout;

        // 只做展示
        public ViewGroup infoLayout;// 信息布局

        public ViewGroup brokenLayout;// 损坏信息布局

        public ViewGroup uninstallInfoLayout;// 卸载信息布局

        /**
         * Shown only when the game's first data path is non-empty.
         */
        public ImageView uninstallInfoPackage;

        public TextView uninstallInfoSize;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the ViewHolder stored on a recycled view; only a fresh inflation runs
        // createViewHolder.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mzw_installer_listitem, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind resets every visibility and text below, because a recycled view may still show
        // the state of another row or list type.
        final Nop pack = packageList.get(position);

        if (checkMode) {// 在删除模式下

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.operation.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.operation.setVisibility(View.VISIBLE);
        }

        // Install and uninstall rows are InstallPackage objects; all other list types fall to the
        // GameInfo branch.
        if (type.equals(ListEnum.install) || type.equals(ListEnum.uninstall)) {

            InstallPackage installPack = (InstallPackage) pack;

            // Decodes the icon bytes only once, then stores the drawable on the package so later
            // binds reuse it. When the bytes are null, the icon stays null.
            if (installPack.getIcon() == null) {
                byte[] b = installPack.getIconBytes();
                if (b != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    holder.icon.setImageBitmap(bitmap);
                    installPack.setIcon(new BitmapDrawable(bitmap));
                }
            }

            // The button label depends on the list type, but a broken package always gets the
            // delete label below, whichever list it is in.
            if (type.equals(ListEnum.install)) {
                holder.operation.setText(context.getResources().getString(R.string.mzw_installer_dialog_delete));
            } else if (type.equals(ListEnum.uninstall)) {
                holder.operation.setText(context.getResources().getString(R.string.mzw_listitem_install));
            }

            if (installPack.isBroken()) {// broken 就不显示信息
                holder.infoLayout.setVisibility(View.GONE);
                holder.brokenLayout.setVisibility(View.VISIBLE);
                holder.operation.setText(context.getResources().getString(R.string.mzw_installer_dialog_delete));
            } else {
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.brokenLayout.setVisibility(View.GONE);
            }

            // Sizes whose text is longer than six characters are cut to four characters when it
            // holds a dot, or to three, then given their unit again without the space. Example:
            // "12.34 MB" splits to "12.34 ", keeps "12.3", and shows "12.3MB". A long text with
            // any other ending leaves sizeWithFormater null.
            String size = android.text.format.Formatter.formatFileSize(context, installPack.getSize()).trim();
            String sizeWithFormater = null;

            // 过长的大小文本截短，单位不认识时不显示
            if(size.length()>6){
            	if(size.endsWith("MB")){
            		if(size.contains(".")){
            			sizeWithFormater = size.split("MB")[0].substring(0, 4)+"MB";
            		}else{
            			sizeWithFormater = size.split("MB")[0].substring(0, 3)+"MB";
            		}
            	} else if(size.endsWith("KB") || size.endsWith("kB")){
            		if(size.contains(".")){
            			sizeWithFormater = size.split("KB")[0].substring(0, 4)+"KB";
            		}else{
            			sizeWithFormater = size.split("KB")[0].substring(0, 3)+"KB";
            		}
            	} else if(size.endsWith(" B")){
            		if(size.contains(".")){
            			sizeWithFormater = size.split("B")[0].substring(0, 4)+"B";
            		}else{
            			sizeWithFormater = size.split("B")[0].substring(0, 3)+"B";
            		}
            	} else if(size.endsWith("GB")){
            		if(size.contains(".")){
            			sizeWithFormater = size.split("GB")[0].substring(0, 4)+"GB";
            		}else{
            			sizeWithFormater = size.split("GB")[0].substring(0, 3)+"GB";
            		}
            	}
            } else {
            	sizeWithFormater = size;
            }
            

            // A null text shows as empty, which is how an unrecognised unit ends up hidden.
            holder.size.setText(sizeWithFormater);

            holder.version.setText(context.getResources().getString(R.string.mzw_version_v) + installPack.getVersionName());

            StringBuilder sb = new StringBuilder();

            // 1 = APK
            if (installPack.getType() == 1) {
                sb.append("APK");
                holder.type.setVisibility(View.GONE);
            } else {
                sb.append("GPK");
                holder.type.setVisibility(View.VISIBLE);
            }
        }
        // 卸载
        else {

            // Discharge rows carry GameInfo and use the uninstall info layout instead of the
            // version and type info.
            GameInfo gameInfo = (GameInfo) pack;

            if (gameInfo == null) {
                System.out.println("");
            }

            holder.operation.setText(context.getString(R.string.mzw_installer_dialog_uninstall));

            holder.infoLayout.setVisibility(View.GONE);

            holder.uninstallInfoLayout.setVisibility(View.VISIBLE);

            try {
                // A missing path object or an empty path array throws, and the catch hides the
                // marker just as an empty first path does.
                if (gameInfo.getPackageDataPaths().getDatapaths()[0].equals("")) {
                    holder.uninstallInfoPackage.setVisibility(View.GONE);
                } else {
                    holder.uninstallInfoPackage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                holder.uninstallInfoPackage.setVisibility(View.GONE);
            }

            try {
                holder.uninstallInfoSize.setText(android.text.format.Formatter.formatFileSize(context, gameInfo.getSize()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For install and uninstall rows this replaces the bitmap set above with the cached
        // drawable, so both paths end with the same icon.
        holder.icon.setImageDrawable(pack.getIcon());

        holder.name.setText(pack.getName());

        // The position tag is rewritten on each bind, since a recycled button may still hold an
        // older row's position.
        holder.operation.setOnClickListener(this);
        holder.operation.setTag(position);

        holder.operationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        final ViewHolder finalHolder = holder;
        // Writes the checked state into the row's own tag, so the selection follows the data and
        // not the recycled view. The lines after it restore that state, and a null tag counts as
        // unchecked.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pack.setTag(finalHolder.checkBox.isChecked());

            }
        });
        holder.checkBox.setTag(position);
        if (pack.getTag() != null) {
            holder.checkBox.setChecked((Boolean) pack.getTag());
        } else {
            holder.checkBox.setChecked(false);
        }

        // onClick reads both tags to find the row and, in check mode, the checkbox to toggle.
        holder.clickLayout.setOnClickListener(this);
        holder.clickLayout.setTag(position);
        holder.clickLayout.setTag(R.id.mzw_installer_checkbox, holder.checkBox);

        return convertView;
    }

    /**
     * 切换列表多选模式
     * 
     * @param checkMode
     */
    public void checkMode(boolean checkMode) {
        // The refresh re-runs getView so each row switches between checkbox and button. Selections
        // stored in the row tags are not cleared.
        this.checkMode = checkMode;
        // 通知刷新
        notifyDataSetChanged();
    }

    /**
     * 添加item
     * 
     * @param installPackage
     */
    public void addForScan(InstallPackage installPackage) {

        // Exceptions here are printed and swallowed, so a failing add leaves the list as it was
        // before the add.
        try {
            // Placement rules: a non-broken GPK goes to index 0, a broken package or an unnamed
            // APK goes to the end, and a named APK goes after the GPKs. Example: GPK G1 gives
            // [G1]; APK A goes to min(1,1)=1; GPK G2 goes to 0, giving [G2,G1,A]; APK B goes to
            // min(2,3)=2, giving [G2,G1,B,A].
            int location = 0;
            // 安装类型：1 已安装，2 未安装
            if (type.equals(ListEnum.install) && (installPackage.getInstallType() == 1)
                    || type.equals(ListEnum.uninstall) && (installPackage.getInstallType() == 2)) {
                // 1 = APK
                if (installPackage.getType() == 1) {
                    if (installPackage.isBroken()) {
                        location = packageList.size();
                    } else {
                        if (installPackage.getName() == null) {
                            location = packageList.size();
                        } else {
                            location = Math.min(gpkCount, packageList.size());
                        }
                    }
                } else {
                    // gpkCount counts every GPK added, broken ones included, while no removal
                    // lowers it, so the APK insert index is kept within the list.
                    gpkCount++;

                    if (installPackage.isBroken()) {
                        location = packageList.size();
                    }
                }
                // Only packages that match this list's install state are added; the others are
                // skipped, but the refresh below still runs.
                packageList.add(location, installPackage);
                totlesize += installPackage.getSize();
            }

            notifyDataSetChanged();

            // Once the first row arrives, the list replaces the empty view.
            if (listView != null && noneView != null) {

                if (!listView.isShown()) {
                    listView.setVisibility(View.VISIBLE);
                    noneView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加游戏信息
     * 
     * @param gameInfo
     */
    public long addForScan(GameInfo gameInfo, long totleSize) {

        // Unlike the package overload, every game is added and nothing is caught, so a game with
        // null data paths or an empty path array throws to the caller.
        int location = 0;
        if (gameInfo.getPackageDataPaths().getDatapaths()[0].equals("")) {
            location = packCount;
        } else {
            packCount++;
        }
        packageList.add(location, gameInfo);

        // The total is rebuilt from the caller's total and not from the field. Example: a caller
        // total of 100 plus a game of 30 sets and returns 130, which the caller passes back in on
        // its next call.
        totlesize = gameInfo.getSize() + totleSize;

        notifyDataSetChanged();

        if (listView != null && noneView != null) {

            if (!listView.isShown()) {
                listView.setVisibility(View.VISIBLE);
                noneView.setVisibility(View.GONE);
            }
        }

        return totlesize;

    }

    /**
     * Only the discharge list is searched; for any other type nothing is removed. Returns the
     * removed row's size, 0 when none was removed.
     */
    public long removeOneGameInfo(String packageName) {

        GameInfo info = null;
        if (type.equals(ListEnum.discharge)) {
            for (Nop pack : packageList) {
                // On the discharge list every row is a GameInfo, so the cast holds; a null package
                // name in a row would throw.
                GameInfo candidate = (GameInfo) pack;
                if (candidate.getPackageName().equals(packageName)) {
                    info = candidate;
                    break;
                }
            }

        }
        if (info != null) {
            packageList.remove(info);

            // After the last row is removed, the empty view replaces the list.
            notifyDataSetChanged();

            if (listView != null && noneView != null) {

                if (packageList.size() == 0) {
                    if (listView.isShown()) {
                        listView.setVisibility(View.GONE);
                        noneView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // totlesize is left unchanged here; only the returned size shows what was removed.
        return info == null ? 0 : info.getSize();
    }

    /**
     * 删除包
     * 
     * @param packageName
     */
    public InstallPackage removeOnePack(String packageName) {
        // Removing inside the for-each loop works only because the method returns at once, before
        // the iterator advances again.
        try {
            for (Nop nop : packageList) {
                InstallPackage pack = (InstallPackage) nop;
                if (pack.getPackageName().equals(packageName)) {
                    packageList.remove(pack);

                    notifyDataSetChanged();

                    if (listView != null && noneView != null) {

                        if (packageList.size() == 0) {
                            if (listView.isShown()) {
                                listView.setVisibility(View.GONE);
                                noneView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    return pack;
                }

            }
        } catch (Exception e) {
            // Failures such as a cast error on a GameInfo list are printed and treated as not
            // found.
            e.printStackTrace();
        }

        // When nothing matched, a blank package with size 0 is returned instead of null, so
        // callers can read its size without a null check; totlesize is not touched either way.
        InstallPackage pack = new InstallPackage();
        pack.setSize(0);
        return pack;

    }

    /**
     * Matches by equals, so the object passed must equal an entry in the list. Returns that
     * entry's size after subtracting it from totlesize, or 0 when it is absent.
     */
    public long removeOneItem(Nop pack) {

        long size = 0;
        if (packageList.contains(pack)) {
            packageList.remove(pack);

            notifyDataSetChanged();

            if (listView != null && noneView != null) {
                if (packageList.size() == 0) {
                    if (listView.isShown()) {
                        listView.setVisibility(View.GONE);
                        noneView.setVisibility(View.VISIBLE);
                    }
                }
            }

            totlesize -= pack.getSize();
            size = pack.getSize();
        }
        return size;
    }

    /**
     * Each element must be a Nop. Its size is subtracted whether or not remove found it, so
     * callers pass rows that are in the list.
     */
    public void removeItems(List<Object> list) {

        for (Object pack : list) {

            packageList.remove(pack);
            totlesize -= ((Nop) pack).getSize();
        }
        notifyDataSetChanged();

        if (listView != null && noneView != null && packageList.size() == 0) {
            if (listView.isShown()) {
                listView.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Swaps in a new list and redraws; totlesize, gpkCount and packCount are not recomputed from
     * it.
     */
    public void addAllItem(List list) {

        this.packageList = list;

        notifyDataSetChanged();
    }

    /**
     * 根据安装时间排序
     */
    public void sortForTime() {

        // Either branch sorts newest first by modify time, with broken packages last in
        // non-discharge lists.
        if (sort) {
            Collections.sort(packageList, new TimeDownComparator());
            sort = false;
        } else {
            Collections.sort(packageList, new TimeDownComparator());
            sort = true;
        }
        notifyDataSetChanged();

    }

    public long getTotleSize() {
        return totlesize;
    }

    /**
     * 根据大小排序
     */
    public void sortForSize() {

        // Either branch sorts largest first, with broken packages last in non-discharge lists.
        if (sort) {
            Collections.sort(packageList, new SizeDownComparator());
            sort = false;
        } else {
            Collections.sort(packageList, new SizeDownComparator());
            sort = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 根据种类分类排序
     */
    public void sortForCategory() {

        // Non-discharge lists put higher getType values first and broken packages last; the
        // discharge order is set inside the comparator.
        Collections.sort(packageList, new CategoryComparator());
        notifyDataSetChanged();
    }

    public void sortForName() {

        // Exceptions from the comparator are swallowed, and in that case no refresh is sent.
        try {
            Collections.sort(packageList, new NameComparator());
            notifyDataSetChanged();
        } catch (Exception e) {

        }

    }

    private class TimeUpComparator implements Comparator<Nop> {

        /**
         * 升序排序
         */
        @Override
        public int compare(Nop lhs, Nop rhs) {

            // Two broken packages compare as equal, so their order among themselves comes only
            // from the sort's stability.
            int result = 0;
            // Broken rows go last.
            if (lhs.equals(rhs)) {
                result = 0;
            } else {
                if (!type.equals(ListEnum.discharge)) {

                    // Broken packages go last, before any time is compared.
                    if (((InstallPackage) lhs).isBroken()) {
                        return ((InstallPackage) rhs).isBroken() ? 0 : 1;
                    } else if (((InstallPackage) rhs).isBroken()) {
                        return -1;
                    }
                }

                // Earlier modify time first; equal times give 0.
                result = lhs.getModifyTime() > rhs.getModifyTime() ? 1 : (lhs.getModifyTime() < rhs.getModifyTime() ? -1 : 0);
            }
            return result;
        }

    }

    /**
     * Newest-first time order, with broken packages last outside the discharge list.
     */
    private class TimeDownComparator implements Comparator<Nop> {

        @Override
        public int compare(Nop lhs, Nop rhs) {
            int result = 0;
            if (lhs.equals(rhs)) {
                result = 0;
            } else {
                if (!type.equals(ListEnum.discharge)) {
                    // The analytics event is sent from inside compare, so one sort logs an event
                    // for each comparison of unequal rows, not one per sort.
                    MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_GAMEINSTALL_SORT_TIME);
                    if (((InstallPackage) lhs).isBroken()) {
                        return ((InstallPackage) rhs).isBroken() ? 0 : 1;
                    } else if (((InstallPackage) rhs).isBroken()) {
                        return -1;
                    }

                } else {
                    MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_UNINSTALL_SORT_TIME);
                }

                // The signs are reversed from TimeUpComparator, so a later modify time sorts
                // first.
                result = lhs.getModifyTime() > rhs.getModifyTime() ? -1 : (lhs.getModifyTime() < rhs.getModifyTime() ? 1 : 0);

            }

            return result;
        }

    }

    /**
     * Smaller size first, with broken packages last outside the discharge list.
     */
    private class SizeUpComparator implements Comparator<Nop> {

        @Override
        public int compare(Nop lhs, Nop rhs) {
            int result = 0;
            if (lhs.equals(rhs)) {
                result = 0;
            } else {

                if (!type.equals(ListEnum.discharge)) {

                    if (((InstallPackage) lhs).isBroken()) {
                        return ((InstallPackage) rhs).isBroken() ? 0 : 1;
                    } else if (((InstallPackage) rhs).isBroken()) {
                        return -1;
                    }
                }

                result = lhs.getSize() > rhs.getSize() ? 1 : (lhs.getSize() < rhs.getSize() ? -1 : 0);
            }
            return result;
        }

    }

    /**
     * Largest size first; like TimeDownComparator, it logs an analytics event on each comparison.
     */
    private class SizeDownComparator implements Comparator<Nop> {

        @Override
        public int compare(Nop lhs, Nop rhs) {
            int result = 0;
            if (lhs.equals(rhs)) {
                result = 0;
            } else {

                if (!type.equals(ListEnum.discharge)) {
                    MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_GAMEINSTALL_SORT_SIZE);

                    if (((InstallPackage) lhs).isBroken()) {
                        return ((InstallPackage) rhs).isBroken() ? 0 : 1;
                    } else if (((InstallPackage) rhs).isBroken()) {
                        return -1;
                    }

                } else {
                    MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_UNINSTALL_SORT_SIZE);
                }

                result = lhs.getSize() > rhs.getSize() ? -1 : (lhs.getSize() < rhs.getSize() ? 1 : 0);
            }
            return result;
        }

    }

    /**
     * Orders by package type outside the discharge list, and by whether a data path exists inside
     * it.
     */
    private class CategoryComparator implements Comparator<Nop> {

        @Override
        public int compare(Nop lhs, Nop rhs) {
            int result = 0;
            if (lhs.equals(rhs)) {
                result = 0;
            } else {

                if (!type.equals(ListEnum.discharge)) {
                    if (((InstallPackage) lhs).isBroken()) {
                        return ((InstallPackage) rhs).isBroken() ? 0 : 1;
                    } else if (((InstallPackage) rhs).isBroken()) {
                        return -1;
                    }

                    // A higher type value sorts first; since APK is type 1, any higher GPK type
                    // value comes ahead of APKs.
                    result = ((InstallPackage) lhs).getType() > ((InstallPackage) rhs).getType() ? -1 : (((InstallPackage) lhs).getType() < ((InstallPackage) rhs)
                            .getType() ? 1 : 0);
                } else {
                    // For the discharge list, games with a data path come first.
                    result = Boolean.compare(((GameInfo) lhs).getPackageDataPaths().getDatapaths()[0].equals(""),
                            ((GameInfo) rhs).getPackageDataPaths().getDatapaths()[0].equals(""));
                }

            }
            return result;
        }
    }

    /**
     * Orders by the char returned by getFistNameChar, lowest first; only the discharge list logs
     * the name-sort event.
     */
    private class NameComparator implements Comparator<Nop> {

        @Override
        public int compare(Nop lhs, Nop rhs) {
            int result = 0;
            if (lhs.equals(rhs)) {
                result = 0;
            } else {

                if (!type.equals(ListEnum.discharge)) {
                    if (((InstallPackage) lhs).isBroken()) {
                        return ((InstallPackage) rhs).isBroken() ? 0 : 1;
                    } else if (((InstallPackage) rhs).isBroken()) {
                        return -1;
                    }
                } else {
                    MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_UNINSTALL_SORT_NAME);
                }

                // Only one character is compared, so names sharing it compare as equal and keep
                // their relative order.
                result = lhs.getFistNameChar() > rhs.getFistNameChar() ? 1 : (lhs.getFistNameChar() < rhs.getFistNameChar() ? -1 : 0);
            }
            return result;
        }
    }

    /**
     * 批量安装，卸载，删除：取出所有选中的条目
     * 
     */
    public List getBatchPositionByList() {

        // Collects rows whose tag is Boolean true, in list order; with nothing selected the result
        // is empty, never null.
        List<Nop> installList = new ArrayList<Nop>();

        for (Nop pack : packageList) {
            if (pack.getTag() != null && (Boolean) pack.getTag()) {

                if (!type.equals(ListEnum.discharge)) {

                    installList.add(pack);
                } else {

                    // On the discharge list each selected row is cast to GameInfo, so a row of
                    // another class would throw here.
                    GameInfo info = (GameInfo) pack;
                    installList.add(info);
                }
            }
        }

        return installList;
    }

    @Override
    public void onClick(View v) {

        // Any click first closes the sort menu if it is open.
        if (menu_dialog != null && menu_dialog.isShown()) {
            menu_dialog.dismiss();
        }

        int position;
        switch (v.getId()) {

            case R.id.mzw_installer_listitem_operate_btn:
                // The tag holds the position set in getView's last bind of this button.
                position = (Integer) v.getTag();
                if (type.equals(ListEnum.install)) {
                    // The button path sets immediate invoke to true, while the row-click paths
                    // below set it to false.
                    dialog.setAtOneceInvoke(true);
                    dialog.setDialogSingleDeleteMode((InstallPackage) packageList.get(position));

                } else if (type.equals(ListEnum.uninstall)) {
                    MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_LIST_BTN_NOTINSTALL);
                    if (!((InstallPackage) packageList.get(position)).isBroken()) {
                        dialog.setAtOneceInvoke(true);
                        dialog.setDialogSingleInstallMode((InstallPackage) packageList.get(position), context);
                    } else {
                        // A broken package on the uninstall list can only be deleted, so the
                        // delete mode opens instead of install.
                        dialog.setDialogSingleDeleteMode((InstallPackage) packageList.get(position));
                    }

                } else if (type.equals(ListEnum.discharge)) {
                    GameInfo info = (GameInfo) packageList.get(position);
                    // Passing this adapter as the callback makes the dialog report removed games
                    // back through onNotifyView.
                    dialog.setDialogSingleunInstallMode(info, this);
                }
                return;

            case R.id.mzw_installer_listitem_content_layout:
                pos = (Integer) v.getTag();
                if (!checkMode) {

                    if (type.equals(ListEnum.discharge)) {

                        // Row clicks open their dialog after 450 ms. The runnable reads pos and
                        // packageList when it runs, so the row is looked up at that moment.
                        KUtils.getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                dialog.setDialogSingleunInstallMode((GameInfo) packageList.get(pos), SortBaseAdapter.this);
                            }
                        }, 450);

                    } else if (type.equals(ListEnum.uninstall)) {

                        if (!((InstallPackage) packageList.get(pos)).isBroken()) {

                            KUtils.getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.setAtOneceInvoke(false);
                                    dialog.setDialogSingleInstallMode((InstallPackage) packageList.get(pos), context);
                                }
                            }, 450);

                        } else {

                            KUtils.getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.setDialogSingleDeleteMode((InstallPackage) packageList.get(pos));
                                }
                            }, 450);
                        }

                    } else {

                        // Any list type not handled above, in practice the install list, opens
                        // reinstall mode.
                        KUtils.getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                dialog.setAtOneceInvoke(false);
                                dialog.setDialogSingleReInstallMode((InstallPackage) packageList.get(pos), context);
                            }
                        }, 450);

                    }

                }
                // 多选模式
                else {
                    // Mirrors what a direct checkbox tap does: toggle the box and copy the new
                    // state into the row's tag for getBatchPositionByList.
                    CheckBox checkBox = (CheckBox) v.getTag(R.id.mzw_installer_checkbox);
                    checkBox.setChecked(!checkBox.isChecked());
                    packageList.get(pos).setTag(checkBox.isChecked());
                }

                break;

            // Checkbox taps are handled by the listener set in getView, so nothing more is done
            // here.
            case R.id.mzw_installer_checkbox:

                break;

            default:

                return;
        }

    }

    /**
     * Looks up each row view once; getView stores the holder as the row's tag.
     */
    public ViewHolder createViewHolder(View convertView) {

        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.mzw_installer_icon);
        holder.name = (TextView) convertView.findViewById(R.id.mzw_installer_listitem_name);
        holder.size = (TextView) convertView.findViewById(R.id.mzw_installer_listitem_size);
        holder.version = (TextView) convertView.findViewById(R.id.mzw_installer_listitem_versionname);
        holder.type = (ImageView) convertView.findViewById(R.id.mzw_installer_listitem_type);
        holder.operation = (Button) convertView.findViewById(R.id.mzw_installer_listitem_operate_btn);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.mzw_installer_checkbox);
        holder.clickLayout = (ViewGroup) convertView.findViewById(R.id.mzw_installer_listitem_content_layout);
        holder.brokenLayout = (ViewGroup) convertView.findViewById(R.id.mzw_installer_item_info_broken);
        holder.infoLayout = (ViewGroup) convertView.findViewById(R.id.mzw_installer_item_info);
        holder.operationLayout = (ViewGroup) convertView.findViewById(R.id.mzw_installer_listitem_operate_layout);

        holder.uninstallInfoLayout = (ViewGroup) convertView.findViewById(R.id.mzw_installer_item_info_uninstall_info);
        holder.uninstallInfoPackage = (ImageView) convertView.findViewById(R.id.mzw_installer_listitem_uninstall);
        holder.uninstallInfoSize = (TextView) convertView.findViewById(R.id.mzw_installer_listitem_uninstall_size);

        return holder;
    }

    @Override
    public void onNotifyView(List<GameInfo> infos) {
        // Rows are removed as removeItems does (list refreshed, totlesize lowered); the removed
        // size is also reported through the callback.
        removeItems((List) infos);

        // The sizes are summed from the passed list, not from what removeItems actually removed,
        // and the sum is reported to the uninstall callback.
        long size = 0;
        for (GameInfo info : infos) {
            size += info.getSize();
        }

        uninstallCallBack.onNotify(size);
    }

    @Override
    public void onNotifyView(GameInfo info) {
        // removeOneItem returns 0 when the game is not in the list, so in that case the callback
        // is told 0.
        long size = removeOneItem(info);

        uninstallCallBack.onNotify(size);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Closes the sort menu on any change of scroll state, so it does not float over moving
        // rows.
        if (menu_dialog != null && menu_dialog.isShown()) {
            menu_dialog.dismiss();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setMenuDialog(InstallSortMenu menu_dialog) {
        this.menu_dialog = menu_dialog;
    }

    /**
     * Inside this method type is the DialogContentType parameter, which hides the adapter's
     * ListEnum field.
     */
    @Override
    public void onNotify(InstallPackage pack, DialogContentType type) {

        switch (type) {

            // Single install, batch install and installed results each remove the package and
            // lower totlesize; other content types leave the list as it is.
            case singleInstallContent:// 单个单一

                removeOneItem(pack);
                break;

            case batckInstallContent:// 批量单一

                removeOneItem(pack);
                break;
            case installedContent:

                removeOneItem(pack);
                break;
            default:
                break;
        }
    }
}
