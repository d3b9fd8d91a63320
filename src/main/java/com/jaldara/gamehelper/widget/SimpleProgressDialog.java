/*
 * Builds a waiting dialog whose line of text comes from a string resource; the constructor sets up
 * the layout, so setInfo can be called at any time afterward.
 */
package com.jaldara.gamehelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.kkinstaller.helper.R;

/**
 * A small waiting dialog: a spinner and one line of text.
 */
public class SimpleProgressDialog extends Dialog {
    private TextView infoView;

    public SimpleProgressDialog(Context context) {
        super(context);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mzw_simple_progress_dialog);
        infoView = (TextView) findViewById(R.id.mzw_simple_loading_title);
        setCanceledOnTouchOutside(false);
    }

    public SimpleProgressDialog(Context context, int message) {
        this(context);
        setInfo(message);
    }

    public void setInfo(int message) {
        infoView.setText(message);
    }
}
