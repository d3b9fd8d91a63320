/*
 * Each public operation posts onStart, then queues its work on this instance's executor, so one
 * controller runs backups, restores and deletes one at a time in call order. The DAO's pack and
 * unpack callbacks, or direct DAO calls, report back through the private helpers at the bottom.
 * Each helper posts a Runnable to a main-looper Handler. Failures are turned into a localized
 * message through getErrorMessage, using the database helper's context.
 */
package com.jaldara.libs.controller.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileDecodelistener;
import com.jaldara.lib.savefile.model.SaveFileEncodelistener;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener;
import com.jaldara.libs.dao.impl.SaveFileDaoImp;
import com.jaldara.libs.db.SaveFileDatabaseHelper;
import com.kkinstaller.helper.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backup, restore and delete of save files. The work runs on one background thread through the
 * DAO's SaveFileAIDLMiddleware (a game's own service or the local encoders); every listener call
 * comes on the UI thread.
 */
public class SaveFileControllerImp {

    /**
     * Supplied by the caller; all pack, unpack, cancel and index calls go through it.
     */
    private final SaveFileDaoImp dao;

    /**
     * Separate from LocalSaveFileController's shared executor and owned per instance, so two
     * controllers can run work at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so the controller may be built on any thread and still deliver
     * callbacks on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SaveFileControllerImp(SaveFileDaoImp dao) {
        this.dao = dao;
    }

    /**
     * Packs the game's data into a .gsv; on success the save (with localPath, md5, size, icon
     * cache) is recorded in the local index and handed to onSuccess.
     */
    public void backupSaveFile(final SaveFile saveFile, final AsyncListener<SaveFile> listener) {
        // onStart is posted before the task is queued, and one Handler runs posts in order, so the
        // listener sees onStart before any progress or result.
        start(listener);
        executor.execute(new Runnable() {
            public void run() {
                // Each callback below posts to the handler instead of calling the listener,
                // whichever thread pack calls it from.
                dao.getController().pack(saveFile, new SaveFileEncodelistener() {

                    @Override
                    public void onPacking(long current, long total) {
                        loading(listener, current, total);
                    }

                    @Override
                    public void onInitConfig() {
                        initConfig(listener);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // The code is turned into a message by getErrorMessage inside failure.
                        failure(listener, errorCode, null);
                    }

                    @Override
                    public void onComplete(SaveFile sf) {
                        try {
                            // The index is written before success is posted; if writing it throws,
                            // the listener gets onFailure with code 0 instead of onSuccess.
                            dao.saveOrUpdateBackup(sf);
                            success(listener, sf);
                        } catch (Exception e) {
                            failure(listener, 0, e);
                        }
                    }

                    @Override
                    public void onCancel() {
                        cancel(listener);
                    }
                });
            }
        });
    }

    /**
     * Writes a .gsv (or a Titanium .tar.gz) back into the installed game.
     */
    public void restoreSaveFile(final SaveFile saveFile, final AsyncListener<SaveFile> listener) {
        start(listener);
        executor.execute(new Runnable() {
            public void run() {
                // Unlike backup, a restore leaves the local index untouched.
                dao.getController().unpack(saveFile, new SaveFileDecodelistener() {

                    @Override
                    public void onError(int errorCode) {
                        failure(listener, errorCode, null);
                    }

                    @Override
                    public void onUnpacking(long current, long total) {
                        loading(listener, current, total);
                    }

                    @Override
                    public void onCancel() {
                        cancel(listener);
                    }

                    @Override
                    public void onDecodeComplete(SaveFile sf) {
                        success(listener, sf);
                    }

                    @Override
                    public void onLoadConfig(Configuration cn) {
                        // The loaded Configuration is not passed on; the listener only learns that
                        // loading happened.
                        initConfig(listener);
                    }
                });
            }
        });
    }

    /** Deletes the backup's file and its row of the local index. */
    public void deleteBackup(final SaveFile saveFile, final AsyncListener<SaveFile> listener) {
        start(listener);
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Runs on the same executor, so a delete queued after a backup starts only
                    // once the backup's task has returned.
                    dao.deleteBackup(saveFile);
                    success(listener, saveFile);
                } catch (Exception e) {
                    failure(listener, 0, e);
                }
            }
        });
    }

    /** Cancels the running backup or restore; it ends with onCancel. */
    public void cancelBackup() {
        // Runs on the caller's thread, not queued, so it can reach a backup or restore already
        // running on the executor.
        dao.getController().cancel();
    }

    /** The message for an encoder or decoder error code. */
    public static int getErrorMessage(int errorCode) {
        // Unknown codes, including the 0 used for caught exceptions, fall to backup_error_other;
        // for example -1004 gives the sdcard-unmounted message.
        switch (errorCode) {
            case -1001:
                return R.string.backup_error_no_root;
            case -1002:
                return R.string.backup_error_busybox_install;
            case -1003:
                return R.string.backup_error_chmod;
            case -1004:
                return R.string.backup_error_sdcard_unmounted;
            case -1005:
                return R.string.backup_error_no_file;
            case -1006:
                return R.string.backup_error_configuration;
            case -1007:
                return R.string.backup_error_datapath_not_found;
            case -4001:
                return R.string.backup_error_zip;
            default:
                return R.string.backup_error_other;
        }
    }

    private void start(final AsyncListener<SaveFile> listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onStart();
            }
        });
    }

    private void initConfig(final AsyncListener<SaveFile> listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onInitConfig();
            }
        });
    }

    private void loading(final AsyncListener<SaveFile> listener, long current, long total) {
        // A new info object is built for each update, so a later update cannot overwrite the
        // values of an earlier post that has not run yet.
        final AsyncBeanInfo info = new AsyncBeanInfo();
        info.current = current;
        info.count = total;
        handler.post(new Runnable() {
            public void run() {
                listener.onLoading(info);
            }
        });
    }

    private void success(final AsyncListener<SaveFile> listener, final SaveFile saveFile) {
        handler.post(new Runnable() {
            public void run() {
                listener.onSuccess(saveFile);
            }
        });
    }

    /** errorCode 0 with the exception that failed; the info always carries a throwable. */
    private void failure(final AsyncListener<SaveFile> listener, int errorCode, Exception e) {
        // The message is resolved on the calling thread through the database helper's context,
        // which must already be set up.
        Context context = SaveFileDatabaseHelper.getInstance().getContext();
        final AsyncBeanInfo info = new AsyncBeanInfo();
        info.strMsg = context.getString(getErrorMessage(errorCode));
        // For example, onError(-1005) with no exception gives a throwable whose message is "error
        // code -1005".
        info.throwable = e != null ? e : new Exception("error code " + errorCode);
        handler.post(new Runnable() {
            public void run() {
                listener.onFailure(info);
            }
        });
    }

    private void cancel(final AsyncListener<SaveFile> listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onCancel();
            }
        });
    }
}
