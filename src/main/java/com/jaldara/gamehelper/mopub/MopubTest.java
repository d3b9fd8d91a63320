/*
 * Activity that, on creation, shows the k_mopubtest layout and adds no other behavior.
 */
package com.jaldara.gamehelper.mopub;

import android.app.Activity;
import android.os.Bundle;

import com.kkinstaller.helper.R;

public class MopubTest extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_mopubtest);
	}
}
