/*
 * Inflates one fixed layout in the constructor and keeps its title, info area, message text,
 * bottom bar, two buttons and optional divider. createOrUpdate may be called again on the same
 * instance: each call sets the title, swaps the caller's view into the info area, resets the
 * message and bottom bar and replaces the back-key callback. The button setters show their button,
 * and the divider stays visible only while both buttons are.
 */
package com.jaldara.lib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jaldara.lib.R;

/**
 * A dialog with a title, a text or a view of the caller's as content, and two buttons
 * (android.R.id.button1 and button2) in a bottom bar. A button shows when it is set. The
 * back-key callback runs when the dialog is left with the back key.
 */
public class SimpleDialog extends Dialog {

    /** What to undo when the dialog is left with the back key. */
    public interface CallBackforBackKey {
        /**
         * Runs before the default back handling, which cancels the dialog if it is cancelable;
         * button clicks do not trigger it.
         */
        void extraOperate();
    }

    private TextView mTitle;
    private ViewGroup mInfoLayout;
    private TextView mInfoView;
    private View mLayoutBottom;
    private Button mButton1;
    private Button mButton2;
    private View mDivider;
    private CallBackforBackKey callBack;

    public SimpleDialog(Context context) {
        super(context);
        // Must come before setContentView, since requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mzw_simple_dialog2);
        // Views are looked up only after setContentView; mDivider is the only one checked for null
        // before use.
        mTitle = (TextView) findViewById(android.R.id.title);
        mInfoLayout = (ViewGroup) findViewById(R.id.relativelayout_dialog_infolayout);
        mInfoView = (TextView) findViewById(R.id.relativelayout_dialog_infoview);
        mLayoutBottom = findViewById(R.id.linearlayout_dialog_bottomlayout);
        mButton1 = (Button) findViewById(android.R.id.button1);
        mButton2 = (Button) findViewById(android.R.id.button2);
        mDivider = findViewById(R.id.mzw_dialog_divider);
    }

    public void createOrUpdate(int title, int message) {
        createOrUpdate(title, message, null, null);
    }

    /** A message text, with an optional view of the caller's below it. */
    public void createOrUpdate(int title, int message, View content, CallBackforBackKey callBack) {
        // The view overload runs first and hides mInfoView, so the message is shown after it; the
        // other order would leave it hidden.
        createOrUpdate(title, content, callBack);
        mInfoView.setText(message);
        mInfoView.setVisibility(View.VISIBLE);
    }

    public void createOrUpdate(int title, View content, CallBackforBackKey callBack) {
        // Calls the int overload below, which writes to the layout's title view, not the window
        // title.
        setTitle(title);
        setContent(content);
        mInfoView.setVisibility(View.GONE);
        // Each update shows the bottom bar again, undoing an earlier
        // setBottomViewVisibility(false).
        mLayoutBottom.setVisibility(View.VISIBLE);
        // Replaces the callback from any earlier update, clearing it when null.
        this.callBack = callBack;
    }

    private void setContent(View content) {
        // Walks backwards so each removal leaves the indices still to visit unchanged; every child
        // except mInfoView, such as an earlier caller view, is removed.
        for (int i = mInfoLayout.getChildCount() - 1; i >= 0; i--) {
            if (mInfoLayout.getChildAt(i) != mInfoView) {
                mInfoLayout.removeViewAt(i);
            }
        }
        if (content != null) {
            // A view can have only one parent, so it is detached first; addView would otherwise
            // throw IllegalStateException when the same view is reused or taken from another
            // layout.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            mInfoLayout.addView(content);
        }
    }

    /** Shows the text in place of any view of the caller's. */
    public void setInfo(String info) {
        // Drops any caller view so only the text remains in the info area.
        setContent(null);
        mInfoView.setText(info);
        mInfoView.setVisibility(View.VISIBLE);
    }

    public void setInfo(int info) {
        // Resolves the resource through the dialog's context, then takes the String path.
        setInfo(getContext().getString(info));
    }

    @Override
    public void setTitle(int title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setCallBack(CallBackforBackKey callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onBackPressed() {
        // The callback runs before super, while the dialog is still showing.
        if (callBack != null) {
            callBack.extraOperate();
        }
        super.onBackPressed();
    }

    public void setButton1(int text, View.OnClickListener listener) {
        mButton1.setText(text);
        mButton1.setOnClickListener(listener);
        showButton1();
    }

    public void setButton2(int text, View.OnClickListener listener) {
        mButton2.setText(text);
        mButton2.setOnClickListener(listener);
        showButton2();
    }

    public void showButton1() {
        setButtonVisibility(mButton1, View.VISIBLE);
    }

    public void showButton2() {
        setButtonVisibility(mButton2, View.VISIBLE);
    }

    public void hideButton1() {
        setButtonVisibility(mButton1, View.GONE);
    }

    public void hideButton2() {
        setButtonVisibility(mButton2, View.GONE);
    }

    private void setButtonVisibility(Button button, int visibility) {
        button.setVisibility(visibility);
        if (mDivider != null) {
            // The divider shows only when both buttons are VISIBLE, and INVISIBLE counts as
            // hidden; after setButton1 and setButton2, hideButton2 hides the divider and leaves
            // button1 shown.
            boolean both = mButton1.getVisibility() == View.VISIBLE && mButton2.getVisibility() == View.VISIBLE;
            mDivider.setVisibility(both ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomViewVisibility(boolean visible) {
        mLayoutBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public Button getmButton1() {
        return mButton1;
    }

    public View getmLayoutBottom() {
        return mLayoutBottom;
    }
}
