/*
 * Shows a dialog from a background service offering to clear the data folders a removed game left
 * behind, and clears them if the user confirms. onStartCommand reads the item from the intent and
 * either stops at once or calls show(). show() builds the dialog, wires its buttons, and on
 * confirm hands each non-empty data path to a FileDeleter. The deleter's callbacks are posted
 * through the main-looper handler, which turns the dialog from progress to a completion message.
 * Cancel and the finish button share one listener that dismisses the dialog and stops the service.
 */
package com.jaldara.gamehelper.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.installer.FileDeleter;

import java.io.File;
import java.util.List;

/**
 * Started by InstallReceiver (action com.jaldara.service.deletedata.show, extra "item") after a game
 * was removed: offers to clear the data folders it left behind, and clears them.
 */
public class DeleteDataService extends Service {

    /**
     * Bound to the main looper so the deleter's progress and completion callbacks touch the views
     * on the UI thread, whatever thread they arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the dialog currently shown; show() dismisses it before building a new one, so repeated
     * start commands replace the dialog rather than stack copies.
     */
    private Dialog dialog;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing "item" extra leaves item null, and the service then stops
        // without showing anything.
        GameDataDicItem item = intent == null ? null : (GameDataDicItem) intent.getSerializableExtra("item");
        if (item == null) {
            stopSelf();
        } else {
            show(item);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to redeliver a null intent.
        return START_NOT_STICKY;
    }

    private void show(final GameDataDicItem item) {
        if (dialog != null) {
            dialog.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.mzw_installer_uninstall_dialog, null);
        dialog = new Dialog(this, R.style.face_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // a service has no window of its own
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.mzw_dialog_uninstall_receiver_width),
                (int) getResources().getDimension(R.dimen.mzw_dialog_uninstall_receiver_height));
        // A tap outside does not dismiss the dialog, so the normal way out is a button, which also
        // calls stopSelf.
        dialog.setCanceledOnTouchOutside(false);

        final TextView desc = (TextView) view.findViewById(R.id.mzw_dialog_clear_desc);
        final View buttons = view.findViewById(R.id.mzw_dialog_uninstall_clearlayout);
        final View progressLayout = view.findViewById(R.id.mzw_dialog_clear_progress_layout);
        final TextView progressDesc = (TextView) view.findViewById(R.id.mzw_dialog_clear_progress_desc);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.mzw_dialog_clear_progress);
        final View complete = view.findViewById(R.id.mzw_dialog_uninstall_complete);
        // Formatted once and used in both the offer text and the completion text, so both show the
        // same size.
        final String size = Formatter.formatFileSize(this, item.getSize());
        desc.setText(getString(R.string.mzw_receiver_uninstall_dialog_clear_desc, item.getTitle(), size));
        // At first only the description and buttons show; the progress area and finish view stay
        // hidden until confirm and completion.
        progressLayout.setVisibility(View.GONE);
        complete.setVisibility(View.GONE);

        // Dismissing alone would leave the service running, so stopSelf is called here too.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopSelf();
            }
        };
        view.findViewById(R.id.mzw_dialog_clear_btn_cancel).setOnClickListener(close);
        view.findViewById(R.id.mzw_dialog_clear_btn_complete).setOnClickListener(close);
        view.findViewById(R.id.mzw_dialog_clear_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the button row for the progress area before deletion starts.
                buttons.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                FileDeleter deleter = new FileDeleter(new FileDeleter.OnDeleteListener() {
                    @Override
                    public void onProgress(final int location, final int current, final int total) {
                        handler.post(new Runnable() {
                            public void run() {
                                // The max is set again on each report from the total passed in;
                                // with current 3 and total 10 the bar stands at three tenths.
                                progress.setMax(total);
                                progress.setProgress(current);
                                progressDesc.setText(getString(R.string.mzw_receiver_uninstall_dialog_clear_progress_desc,
                                        current, total));
                            }
                        });
                    }

                    @Override
                    public void onDeleted(List<File> list) {
                        // Completion hides the progress area, rewrites the description with the
                        // same title and size, and shows the finish view whose button closes
                        // through the shared listener.
                        handler.post(new Runnable() {
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                desc.setText(getString(R.string.mzw_receiver_uninstall_dialog_complete_desc,
                                        item.getTitle(), size));
                                complete.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onDelete(int count) {
                    }

                    @Override
                    public void onProgress(int total) {
                    }
                });
                // hasData leaves "" in place of a protected root
                for (String path : item.getDatapaths()) {
                    if (path.length() > 0) {
                        deleter.addDir(path);
                    }
                }
                // Runs only after every path is queued; progress and completion then come back
                // through the listener above.
                deleter.delete();
            }
        });
        dialog.show();
    }
}
