/*
 * Activity whose only work on creation is showing the k_kkgamer layout as its screen.
 */
package com.jaldara.gamehelper.kkstart;

import android.app.Activity;
import android.os.Bundle;

import com.kkinstaller.helper.R;

public class KKGamerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_kkgamer);
    }
}
