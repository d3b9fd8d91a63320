/*
 * Lists save files stored on the device. It keeps the list and a count label on the host
 * SaveFileManagerV2Activity in step as files load, disappear or finish downloading.
 * createController sets up a LocalSaveFileControllerImp whose success callback replaces the
 * adapter content in reversed order. otherOperate, called by the base class after the controller
 * starts, hooks the dialog factory's missing-file callback and registers a download listener with
 * the Session download manager; release unregisters it. Every count update casts getActivity() to
 * SaveFileManagerV2Activity.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.act.SaveFileManagerV2Activity;
import com.jaldara.gamehelper.savefile.adapter.PageEnum;
import com.jaldara.gamehelper.utils.BackupDialogFactotry;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.manager.listener.DownloadWraperListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.controller.LocalSaveFileController;
import com.jaldara.libs.controller.impl.LocalSaveFileControllerImp;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener2;

import java.util.Collections;
import java.util.List;

public class LocalSaveFileFragment extends BaseNotLevelFragment {
    /**
     * Kept as a field so the very instance registered in otherOperate can be unregistered in
     * release.
     */
    private  DownloadListeners listener ;
    public LocalSaveFileFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        // Replaces the base layout; it must still hold the ids the base initData looks up.
        view=LayoutInflater.from(context).inflate(R.layout.frag_savefile_style2,null);
    }


    @Override
    LocalSaveFileController createController(DataView dataLayout, Context context) {
        LocalSaveFileControllerImp saveFileController = new LocalSaveFileControllerImp();
        saveFileController.setDataView(dataLayout);
        saveFileController.setPackageName(null);
        // The type codes are passed to the controller as they stand.
        saveFileController.setType(new int[]{-2, -3, -4, -5});
        saveFileController.setmListener2(new AsyncListener2<SaveFile>(){

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<SaveFile> list) {
                // A null list leaves the adapter untouched. Clearing first makes each success
                // replace, not append. The reverse works on the given list itself, so [a, b, c] is
                // shown as c, b, a.
                if (list != null) {
                    mAdapter.clear();
                    Collections.reverse(list);
                    mAdapter.addAll(list);
                    ((SaveFileManagerV2Activity) (getActivity())).getLocalTv().setText(getActivity().getString(R.string.mzw_manager_local_v2_num,mAdapter.getCount()));
                }
            }

            @Override
            public void onFailure(AsyncBeanInfo beanInfo) {
                // Failures only show the controller's message; the list keeps its earlier content.
                Toast.makeText(getActivity(), beanInfo.strMsg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });
        return saveFileController;
    }

    @Override
    void otherOperate() {
        mAdapter.setmPageEnum(PageEnum.use);
        mAdapter.setDataView(dataLayout);
        mAdapter.getDialogFactory().setCallBack3(new BackupDialogFactotry.CallBack3() {
            // Called when a listed save file no longer exists: it drops the row, updates the count
            // and shows the empty pane when nothing is left.
            @Override
            public void saveFileIsNotExit(SaveFile sf) {
                mAdapter.remove(sf);
                ((SaveFileManagerV2Activity) (getActivity())).getLocalTv().setText(context.getString(R.string.mzw_manager_local_v2_num,mAdapter.getCount()));
                if (mAdapter.getCount() == 0) {
                    dataLayout.showEmptyView();
                }
            }
        });
        emptyView.setText(R.string.mzw_local_savefile_v2_empty);
        listener = new DownloadListeners();
        // Must be paired with the unregister call in release so the manager stops calling back
        // into a released fragment.
        Session.getInstance().getmDownloadManager().registerWrapListener(listener);
    }
    @Override
    protected void release() {
        super.release();
        Session.getInstance().getmDownloadManager().unregisterWrapListener(listener);
    }
    private class DownloadListeners implements DownloadWraperListener {


        @Override
        public void onDriveChanged(ManagerBean bean) {

        }

        @Override
        public void onChangeStatus(int type, ManagerBean bean) {
            // Every status change queries the manager, but only a finished download changes the
            // list.
            DownloadStatus statuss = Session.getInstance().getmDownloadManager()
                    .getStatus(bean.getItem());
            if (statuss == DownloadStatus.DOWNLOADED) {
                // The cast assumes every item the download manager reports is a SaveFile.
                SaveFile sf = (SaveFile) bean.getItem();
                // The new file goes to the top. The count is then at least 1, so the content pane
                // is shown if the empty pane was up.
                mAdapter.insert(sf, 0) ;
                if(mAdapter.getCount()>0){
                    if(!dataLayout.getContentView().isShown()){
                        dataLayout.showContentView();
                    }
                }
                ((SaveFileManagerV2Activity)(getActivity())).getLocalTv().setText(context.getString(R.string.mzw_manager_local_v2_num, mAdapter.getCount()));

                Toast.makeText(context, context.getString(R.string.mzw_download_appname, sf.getAppName()), Toast.LENGTH_SHORT).show();

                // Marks the cached package item as having a data package; packages missing from
                // the cache are skipped.
                PackageItem backup= Session.getInstance().getmPackageMemCache().get(sf.getPackagename()) ;
                if(backup!=null)
                    backup.setHasDataPackage(true);
            }

        }

        /**
         * The other download callbacks are deliberately ignored by this list.
         */
        @Override
        public void onError(long flag, int type, int errorcode, ManagerBean bean) {

        }

        @Override
        public void onDataChanged() {

        }

        @Override
        public void onProgress(ManagerBean bean, long progress, long progressByte,
                               String speed, String staleTime) {

        }

        @Override
        public void onUrlLoaded(ManagerBean bean) {

        }

        @Override
        public void onVCodeCall(String type, StringBuilder vcode) {

        }
    }
}
