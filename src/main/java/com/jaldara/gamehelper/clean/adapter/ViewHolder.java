/*
 * Plain holder for one row's size, title, icon, state text and check box.
 */
package com.jaldara.gamehelper.clean.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of CleanChooseListAdapter.
 */
class ViewHolder {
    TextView size;
    TextView title;
    ImageView icon;
    TextView state;
    CheckBox check;
}
