/*
 * Settings screen with two root-gated toggles stored in the MzwConfig singleton: auto install and
 * install to external SD card. The singleton is initialised with this activity before any value is
 * read. Each checkbox change logs an analytics event, then saves the new state only if the device
 * has root; otherwise it forces the box off and shows a toast. The SD option is only shown and
 * wired when SDCardUtils.have2Space returns true.
 */
package com.jaldara.gamehelper.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.utils.RootUtils;
import com.jaldara.lib.utils.SDCardUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面。
 */
public class SetterActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	private MzwConfig config;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mzw_menu_setter);


		// init must come before the getValue calls below, which read the stored flags.
		config = MzwConfig.getInstance();
		config.init(this, MzwConfig.SRC_MZW);

		KUtils.initialTOP(this,(LinearLayout) findViewById(R.id.k_top_status));

		findViewById(R.id.mzw_title_batch_btn).setVisibility(View.GONE);
		findViewById(R.id.mzw_title_sort_btn).setVisibility(View.GONE);
		findViewById(R.id.mzw_title_backbtn).setOnClickListener(this);
		TextView tv= (TextView) findViewById(R.id.mzw_title_text);
		tv.setText(R.string.mzw__set);
		tv.setOnClickListener(this);

		CheckBox autoInstallCheckBox = (CheckBox) findViewById(R.id.mzw_setting_auto_install);
		// Listeners are attached before setChecked restores the saved values, so a restored true
		// fires onCheckedChanged, which logs an event and repeats the root check when the screen
		// opens.
		autoInstallCheckBox.setOnCheckedChangeListener(this);
		View exSdcardLayout = findViewById(R.id.mzw_settings_exsdcard_layout);
		if (SDCardUtils.have2Space(this)) {
			exSdcardLayout.setVisibility(View.VISIBLE);
			CheckBox outSdcardCheckBox = (CheckBox) findViewById(R.id.mzw_setting_install_out_sdcard);
			outSdcardCheckBox.setOnCheckedChangeListener(this);
			// The stored value is cast to Boolean and unboxed, so this key must hold a non-null
			// boolean.
			outSdcardCheckBox.setChecked((Boolean) config.getValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey()));
		}else{
			exSdcardLayout.setVisibility(View.GONE);
		}

		autoInstallCheckBox.setChecked((Boolean) config.getValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey()));
		
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
		switch (buttonView.getId()) {
		case R.id.mzw_setting_install_out_sdcard:
			MobclickAgent.onEvent(this, UmengEvents.EVENT_SETTINGS_SD);
			// Without root the box is forced back to unchecked and false is saved. That forced
			// change fires this listener again with false, which runs the root check and toast a
			// second time.
			if (!RootUtils.haveRoot()) {
				buttonView.setChecked(false);
				config.saveValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey(), false);
				Toast.makeText(this, getResources().getString(R.string.mzw_installer_no_root), Toast.LENGTH_SHORT).show();
				return;
			}
			config.saveValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey(), isChecked);
			break;
		case R.id.mzw_setting_auto_install:
			MobclickAgent.onEvent(this, UmengEvents.EVENT_SETTINGS_AUTO_INSTALL);
			// Same root rule as the SD case, applied to the silent-install key.
			if (!RootUtils.haveRoot()) {
				buttonView.setChecked(false);
				config.saveValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey(), false);
				Toast.makeText(this, getResources().getString(R.string.mzw_installer_no_root), Toast.LENGTH_SHORT).show();
				return;
			}
			config.saveValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey(), isChecked);
			break;
		default:
			break;
		}
	
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Both the back button and the title text close the screen; other ids are ignored.
			case R.id.mzw_title_backbtn:
			case R.id.mzw_title_text:
				finish();
				break;
		}
	}
}
