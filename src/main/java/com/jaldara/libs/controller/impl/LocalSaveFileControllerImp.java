/*
 * Runs save-file queries off the calling thread and reports back through a Handler. excute and
 * readGsv notify the listener at once (excute also the data view), then queue their work on
 * mExecutorService. The worker hands its outcome to wrap, which posts a message, and handleMessage
 * turns that message into view changes and listener calls. The listener and data view are read
 * both when a job starts and again when its message is handled.
 */
package com.jaldara.libs.controller.impl;

import android.os.Handler;
import android.os.Message;

import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.controller.LocalSaveFileController;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalSaveFileControllerImp implements LocalSaveFileController {

    /**
     * Package name and type array passed to the database query in excute.
     */
    private String packageName;
    private int[] type;
    private DataView dataView;
    private AsyncListener2<SaveFile> mListener2;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
 
    public int[] getType() {
        return type;
    }

    public void setType(int[] type) {
        this.type = type;
    }
 

    public void setDataView(DataView dataView) {
        this.dataView = dataView;
    }

    public AsyncListener2<SaveFile> getmListener2() {
        return mListener2;
    }

    public void setmListener2(AsyncListener2<SaveFile> mListener2) {
        this.mListener2 = mListener2;
    }

    // 消息: -1115 取消, -1114 失败, -1113 本地查询成功
    protected final Handler mHandler = new Handler() {

        // The Handler is built with the no-argument constructor, so messages are handled on the
        // looper of the thread that created this object, not on the worker.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1114:
                    // On failure msg.obj carries the AsyncBeanInfo built by the worker.
                    if (dataView != null) {
                        dataView.showErrorView();
                    }
                    if (mListener2 != null) {
                        mListener2.onFailure((AsyncBeanInfo) msg.obj);
                    }
                    break;
                case -1115:
                    // 取消
                    if (mListener2 != null) {
                        mListener2.onCancel();
                    }
                    break;
                case -1113:
                    // A null list changes no view but still reaches onSuccess; an empty list shows
                    // the empty view, and one or more entries show the content view.
                    List<SaveFile> sfs = (List<SaveFile>) msg.obj;
                    if (dataView != null) {
                        if (sfs != null && sfs.size() == 0) {
                            dataView.showEmptyView();
                        } else if (sfs != null && sfs.size() > 0) {
                            dataView.showContentView();
                        }
                    }
                    if (mListener2 != null) {
                        mListener2.onSuccess((List<SaveFile>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Bridges worker threads to the handler. Only the three known codes are posted, with the list
     * for -1113 and the info for -1114; any other code is dropped.
     */
    protected void wrap(int what, List<SaveFile> sf, AsyncBeanInfo info) {
        switch (what) {

            case -1115:
                Message.obtain(mHandler, -1115).sendToTarget();
                break;
            case -1114:
                Message.obtain(mHandler, -1114, info).sendToTarget();
                break;
            case -1113:
                Message.obtain(mHandler, -1113, sf).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void excute() {
        // Start notifications run synchronously on the caller's thread, before the query is
        // queued.
        if (mListener2 != null) {
            mListener2.onStart();
        }
        if (dataView != null) {
            dataView.showLoadingView();
        }

        mExecutorService.execute(new Runnable() { 
            public void run() {
                try {
                    // Any exception from the query becomes a -1114 failure that carries the
                    // exception as its throwable.
                    wrap(-1113,
                            dao.queryBackupFromType(packageName, type), null);
                } catch (Exception e) {
                    AsyncBeanInfo info = new AsyncBeanInfo();
                    info.throwable = e;
                    info.strMsg = "查询数据库失败";
                    wrap(-1114, null, info);
                }
            }
        });

    }

    @Override
    public void readGsv(final File gsvFile, final DirType dirType) {
        if (mListener2 != null) {
            mListener2.onStart();
        }
        mExecutorService.execute(new Runnable() {

            public void run() {
                try {
                    // A readable file is read, saved to the database, then delivered to onSuccess
                    // as a one-element list.
                    final SaveFile sf = dao.readGsvFile(gsvFile, dirType);
                    if (sf != null) {

                        // 读取返回数据
                        List<SaveFile> saveFiles = new ArrayList<SaveFile>();
                        saveFiles.add(sf);
                        //保存到数据库
                        dao.saveOrUpdateBackup(sf);
                        wrap(-1113, saveFiles, null);
                       
                    }else{
                    	 // A null read and any exception both post -1114 with the same message;
                    	 // neither attaches a throwable.
                    	 AsyncBeanInfo info = new AsyncBeanInfo();
                         info.strMsg = "您的存档格式不正确或存档文件已经破损";
                         wrap(-1114, null, info);
                    }
                } catch (Exception e) {

                    AsyncBeanInfo info = new AsyncBeanInfo();
                    info.strMsg = "您的存档格式不正确或存档文件已经破损";
                    wrap(-1114, null, info);
                }
            }
        });
    }

}
