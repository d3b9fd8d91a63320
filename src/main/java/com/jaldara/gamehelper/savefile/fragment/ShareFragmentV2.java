/*
 * Lists PackageItems loaded by PackageItemDao in a pinned-header list, and reorders that list when
 * a save-file download finishes. initData sets the DataView states and an adapter that also
 * handles item clicks, starts the dao's first load, and registers a download listener with the
 * session's download manager, which release unregisters. mList holds the loaded items and is what
 * the adapter is refilled from in onResume and after a download. When a download reaches
 * DOWNLOADED, the matching package from the session cache is marked as having a data package,
 * stamped with the current time and moved to the top.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.PackageItemDao;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.act.SaveFileActivity;
import com.jaldara.gamehelper.savefile.adapter.ShareAdapterV2;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.manager.listener.DownloadWraperListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

@SuppressLint("ValidFragment")
public class ShareFragmentV2 extends BaseFragment
{

    /**
     * Replaced by the loaded items in onLoaded, reordered after downloads, and exposed through
     * getmList.
     */
    List<PackageItem> mList = new ArrayList<PackageItem>();

    ShareAdapterV2 adapter;

    PackageItemDao dao;

    @ViewInject(id = R.id.mzw_data_view_local)
    DataView dataLayout;

    @ViewInject(id = R.id.mzw_data_content_local)
    PinnedHeaderListView listView;

    public ShareFragmentV2()
    {
    }

    public ShareFragmentV2(AbstractLevelFragment pre, int rootId,
            AbstractFragmentActivity fragmentActivity)
    {
        super(pre, rootId, fragmentActivity);
    }

    public List<PackageItem> getmList()
    {
        return mList;
    }

    /**
     * Rebuilds the adapter from mList so that changes made while paused show up. Before initData
     * the adapter is null and this step is skipped.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            adapter.clear();
            if (mList != null && mList.size() > 0)
            {
                adapter.addAll(mList);
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.mzw_public_dataview_local_v2;
    }

    @Override
    public void initData()
    {
        // Only loading, empty and data ids are set here, so this DataView has no error or retry
        // view configured.
        dataLayout.setLoadingid(R.id.mzw_data_loading_local);

        dataLayout.setEmptyid(R.id.mzw_data_empty_local);

        dataLayout.setDataId(R.id.mzw_data_content_local);
        // The adapter receives this fragment and also serves as the item-click listener.
        adapter = new ShareAdapterV2(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // With a null delegate, the listener only pauses image loading while scrolling or
        // flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, null));
        dao = new PackageItemDao(dataLayout, getActivity());
        dao.setListener(new SimpleItemLoadListener());
        dao.first();

        // This registration must be balanced by the unregister in release, or the download manager
        // keeps calling into this fragment.
        Session.getInstance().getmDownloadManager()
                .registerWrapListener(listener);
    }

    private class SimpleItemLoadListener implements PackageItemDao.ItemLoadListener
    {

        @Override
        public void onPepare()
        {

        }

        @Override
        public void onLoaded()
        {
            // mList is replaced by the dao's items and then appended to the adapter.
            mList = dao.getItems();
            adapter.addAll(mList);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onError()
        {

        }
    }

    DownloadWraperListener listener = new DownloadWraperListener()
    {

        @Override
        public void onDataChanged()
        {

        }

        @Override
        public void onProgress(ManagerBean managerBean, long downloadVersion,
                long downloadSize, String downText, String speedText)
        {
        }

        @Override
        public void onError(long downloadVersion, int resultCode,
                int extralCode, ManagerBean managerBean)
        {
        }

        @Override
        public void onChangeStatus(int messageType, ManagerBean managerBean)
        {
            // 下载完成
            DownloadStatus downloadStatus = Session.getInstance()
                    .getmDownloadManager()
                    .getStatus(managerBean.getItem());

            // Reacts only once the item's status is DOWNLOADED, and the item is then read as a
            // SaveFile.
            if (downloadStatus == DownloadStatus.DOWNLOADED)
            {
                SaveFile sf = (SaveFile) managerBean.getItem();
                Toast.makeText(
                        context,
                        context.getString(R.string.mzw_download_appname,
                                sf.getAppName()), Toast.LENGTH_SHORT).show();

                // The package is looked up in the session's memory cache by the save file's
                // package name.
                PackageItem item = Session.getInstance()
                        .getmPackageMemCache().get(sf.getPackagename());
                if (item != null)
                {
                    item.setHasDataPackage(true);
                    item.setOperateTime(System.currentTimeMillis());
                }

                adapter.clear();
                // Moves the item to the front only if it was in mList. For example, [A, B, C] with
                // C downloaded becomes [C, A, B]; an item not found is not added.
                if (mList.remove(item))
                {
                    mList.add(0, item);
                }
                // The adapter was cleared above, so it is refilled from the reordered list and
                // redrawn.
                if (mList.size() > 0)
                {
                    adapter.addAll(mList);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onUrlLoaded(ManagerBean managerBean)
        {

        }

        @Override
        public void onVCodeCall(String vcodeUrl,
                StringBuilder inputVCodeHolder)
        {
        }

        @Override
        public void onDriveChanged(ManagerBean bean)
        {
        }
    };

    @Override
    protected void release()
    {
        // Removes the download listener registered in initData.
        Session.getInstance()
                .getmDownloadManager()
                .unregisterWrapListener(listener);
    }

    /**
     * The host must be a SaveFileActivity: this hides its footer group and sets the back button to
     * the backup title.
     */
    @Override
    protected void refreshView()
    {
        ((SaveFileActivity) getActivity()).footViewGroup
                .setVisibility(View.GONE);
        ((SaveFileActivity) getActivity()).backBtn
                .setText(R.string.savefile_backup);
    }

}
