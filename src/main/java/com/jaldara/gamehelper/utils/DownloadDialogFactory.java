/*
 * Wraps one reusable SimpleDialog that shows download warnings and confirmations chosen by a
 * status code. showDialog(status, item) picks the texts and, for confirm cases, tags the first
 * button with the item. The five-argument showDialog then lays out one or two buttons and shows
 * the dialog. The factory itself handles clicks, passing the status field (written by showDialog,
 * read by onClick) and the clicked view to the registered listener.
 */
package com.jaldara.gamehelper.utils;

import android.content.Context;
import android.view.View;

import com.kkinstaller.helper.R;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.dialog.SimpleDialog;

public class DownloadDialogFactory implements View.OnClickListener
{
    public interface DialogConfirmListener
    {
        void callBack(int code, View view);
    }

    protected SimpleDialog dialog;

    /**
     * Status of the last dialog shown; onClick reports this value, so it must be set before the
     * buttons can be pressed.
     */
    protected int status;

    /**
     * Guards only the two-argument showDialog; the five-argument overload takes no lock.
     */
    public Object lock = new Object();

    protected DialogConfirmListener listener;

    public DownloadDialogFactory(Context context)
    {
        dialog = new SimpleDialog(context);
    }

    public DialogConfirmListener getListener()
    {
        return listener;
    }

    public void setListener(DialogConfirmListener listener)
    {
        this.listener = listener;
    }

    public SimpleDialog getDialog()
    {
        return dialog;
    }

    // status: 3 网络不可用, 4/6 存储卡不可用, 5 GPRS 网络确认, 12 取消下载确认
    public void showDialog(int status, SaveFile item)
    {
        synchronized (lock)
        {
            this.status = status;
            switch (status)
            {
                case 12:
                    showDialog(status, R.string.mzw_vending_title,
                            R.string.mzw_confirm_canceldownload,
                            R.string.mzw_confirm, R.string.mzw_cancel);
                    // Only the confirm cases 12 and 5 put the item on button 1, so the listener
                    // can read it back with view.getTag(). Other statuses leave any earlier tag in
                    // place.
                    dialog.getmButton1().setTag(item);
                    break;
                case 3:
                    showDialog(status, R.string.mzw_warn_network_gprs_title,
                            R.string.mzw_warn_network_disable_message,
                            R.string.mzw_dialog_konw, 0);
                    break;
                case 4:
                    showDialog(status, R.string.mzw_warn_network_gprs_title,
                            R.string.mzw_warn_sdcard_invaliable_title,
                            R.string.mzw_dialog_konw, 0);
                    break;
                case 6:
                    showDialog(status, R.string.mzw_warn_network_gprs_title,
                            R.string.mzw_warn_sdcard_invaliable_message,
                            R.string.mzw_dialog_konw, 0);
                    break;
                case 5:
                    showDialog(status, R.string.mzw_warn_network_gprs_title,
                            R.string.mzw_warn_network_gprs_message,
                            R.string.mzw_confirm, R.string.mzw_cancel);
                    dialog.getmButton1().setTag(item);
                    break;
                // Unknown statuses leave the dialog untouched and unshown.
                default:
                    break;
            }
        }
    }

    public void showDialog(int status, int title, int content, int button1,
            int button2)
    {
        this.status = status;
        switch (status)
        {
            // Statuses 3, 4 and 6 are notices with a single button, so the button2 argument is
            // ignored.
            case 3:
            case 4:
            case 6:
                dialog.createOrUpdate(title, content);
                dialog.setButton1(button1, this);
                dialog.hideButton2();
                break;
            case 5:
            case 12:
                dialog.createOrUpdate(title, content);
                dialog.setButton1(button1, this);
                dialog.setButton2(button2, this);
                break;
            default:
                break;
        }
        // Showing only when hidden lets a second call update an already open dialog in place.
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Matches the platform ids android.R.id.button1 and button2, so SimpleDialog's buttons
        // must carry those ids for clicks to reach these cases.
        switch (v.getId())
        {
            case android.R.id.button1:
                if (listener != null)
                {
                    // The listener runs before dismiss, so it sees the dialog still open.
                    listener.callBack(status, v);
                }
                dialog.dismiss();
                break;
            case android.R.id.button2:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
