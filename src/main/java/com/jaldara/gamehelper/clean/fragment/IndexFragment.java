/*
 * Builds the home screen's three rows (game clean, uninstall manager and save files) from one
 * shared list-item layout and routes their taps. The annotated fields bind each row and name
 * onClick as its tap handler. initView inflates the screen. initData fills each row's icon, title
 * and tips and sets whether the save-file row shows. onClick either switches to the clean tab or
 * opens another activity, in two cases after a delay.
 */
package com.jaldara.gamehelper.clean.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.KUtils;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.umeng.analytics.MobclickAgent;

public class IndexFragment extends AbstractLevelFragment {

	@ViewInject(id = R.id.mzw_main_installer_install, clickMethod = "onClick")
	View install;

	@ViewInject(id = R.id.mzw_main_installer_uninstall, clickMethod = "onClick")
	View uninstall;

	/**
	 * The save-file row is declared invisible, and initData then sets it from the online config
	 * value.
	 */
	@ViewInject(id = R.id.mzw_main_savefile, clickMethod = "onClick", visible = View.INVISIBLE)
	View savefile;

	@Override
	protected void initView() {
		// No parent is passed, so the inflated root keeps no layout params from a container until
		// the base class attaches it.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.mzw_index_fragment, null);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void initData() {
		
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing (null) or
		// other value hides the row. INVISIBLE still reserves its space, so the rows above do not
		// shift.
		String show_savefile = MobclickAgent.getConfigParams(fragmentActivity,
				"show_savefile");
		// The "show_savefile" online switch shows the save-file row.
		if (Boolean.parseBoolean(show_savefile)) {
			savefile.setVisibility(View.VISIBLE);
		}else{
			savefile.setVisibility(View.INVISIBLE);
		}
		
		// 游戏清理
		ImageView icon = (ImageView) install
				.findViewById(R.id.mzw_main_list_item_icon);
		TextView title = (TextView) install
				.findViewById(R.id.mzw_main_list_item_title);
		TextView tips = (TextView) install
				.findViewById(R.id.mzw_main_list_item_tips);
		// Each child is checked for null, so a row layout lacking an icon, title or tips view is
		// left partly filled instead of throwing.
		if (icon != null) {
			icon.setImageResource(R.drawable.main_scan);
		}
		if (title != null) {
			title.setText(R.string.k_main_below0_title);
		}
		if (tips != null) {
			tips.setText(R.string.k_main_below0_content);
		}

		// 卸载管家
		icon = (ImageView) uninstall.findViewById(R.id.mzw_main_list_item_icon);
		title = (TextView) uninstall
				.findViewById(R.id.mzw_main_list_item_title);
		tips = (TextView) uninstall.findViewById(R.id.mzw_main_list_item_tips);
		if (icon != null) {
			icon.setImageResource(R.drawable.mzw_uninstall_icon);
		}
		if (title != null) {
			title.setText(R.string.mzw_uninstall_title);
		}
		if (tips != null) {
			tips.setText(R.string.mzw_uninstall_tips);
		}

		// 存档
		icon = (ImageView) savefile.findViewById(R.id.mzw_main_list_item_icon);
		title = (TextView) savefile.findViewById(R.id.mzw_main_list_item_title);
		tips = (TextView) savefile.findViewById(R.id.mzw_main_list_item_tips);
		if (icon != null) {
			icon.setImageResource(R.drawable.mzw_savefile_icon);
		}
		if (title != null) {
			title.setText(R.string.mzw_savefile_title);
		}
		if (tips != null) {
			tips.setText(R.string.mzw_savefile_tips);
		}
	}

	protected void onClick(View view) {
		switch (view.getId()) {
		case R.id.mzw_main_installer_uninstall:
			// The Handler binds to the thread handling the tap, and the uninstall screen opens 600
			// ms later. By then the fragment may be detached, so getActivity is checked first.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().startActivity(new android.content.Intent(getActivity(), com.jaldara.gamehelper.uninstall.UninstallActivity.class));
					}
				}
			}, 600);
			break;
		case R.id.mzw_main_installer_install: {
			// The tab switch runs 450 ms later; if the activity is not an IndexActivity or the
			// switch throws, the activity, if still attached, is finished instead.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The catch also covers a null activity, whose cast succeeds and whose call
					// then throws; finish is then skipped by the second null check.
					try {
						((IndexActivity) getActivity()).onTabChange("clean");
					} catch (Exception e) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				}
			}, KUtils.delay);
			break;
		}
		case R.id.mzw_main_savefile:
			// Unlike the other two rows, the save-file screen opens at once with no delay.
			getActivity().startActivity(new android.content.Intent(getActivity(), com.jaldara.gamehelper.savefile.act.SaveFileActivity.class));
			break;
		}
	}
}
