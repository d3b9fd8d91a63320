/*
 * Detail screen for one SaveFile passed in the intent extras, shown as two tabs, detail and about,
 * and both tab fragments receive those extras. Tab clicks and pager swipes both end in
 * showDetailPage or showAboutPage, which recolor the tab labels and switch the tab host; swipes
 * also slide the divider. The download button only shows a message until setUpdate supplies a
 * non-zero update value.
 */
package com.jaldara.gamehelper.savefile.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.config.BundleConstants;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.fragment.AboutDetailFragment;
import com.jaldara.gamehelper.savefile.fragment.DetailFragment;
import com.jaldara.gamehelper.utils.BackupDialogFactotry;
import com.jaldara.gamehelper.utils.CommonUtils;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.annotation.ViewInject;

public class SaveFileDetailActivity extends BaseTabPagerFragmentActivity {
	public static final int PAGER_COUNT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Session.initSession(this);
		// The extras are read before super.onCreate, and getChildLayout hands the same bundle to
		// both tab fragments.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			saveFile = (SaveFile) bundle.get(BundleConstants.detailPage);
		}
        if(saveFile==null){
        	finish();
        }
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each string is used as both TabBean arguments and as the tag passed to setCurrentTabByTag.
	 */
	private final String detail = "detail".intern(), about = "about".intern();
	private Bundle bundle;

	@ViewInject(id = R.id.index_tv_title_mzw, textId = R.string.mzw_empty)
	TextView titleView;

	@ViewInject(id = R.id.mzw_public_bar_first_text, textId = R.string.mzw_detail_intro)
	TextView detailTv;
	@ViewInject(id = R.id.mzw_public_bar_third_text, textId = R.string.mzw_detail_about)
	TextView aboutTv;

	@ViewInject(id = R.id.mzw_public_bar_divider, visible = View.VISIBLE)
	TextView divider;

	@ViewInject(id = R.id.mzw_detail_pager)
	ViewPager viewPager;

	@ViewInject(clickMethod = "clickBack", id = R.id.mzw_savefile_back_btn, textId = R.string.mzw_savefile_detail, visible = View.VISIBLE)
	TextView backView;
	@ViewInject(clickMethod = "openDetail", id = R.id.mzw_public_bar_first)
	View detailView;
	
	@ViewInject(clickMethod = "openAbout", id = R.id.mzw_public_bar_third)
	View aboutView;

	int currIndex = 0;
	int dividerWidth = 0;
	/**
	 * Placeholders until setData loads the tab label colors.
	 */
	int normalColor = -1;
	int selectColor = -1;
	/**
	 * Zero until setUpdate gives another value; clickDownloadGame checks it.
	 */
	int update = 0;
	
	@ViewInject(clickMethod = "clickDownloadGame", id = R.id.head_tv_right,textId = R.string.mzw_downloadgame_tv, visible = View.VISIBLE)
	TextView hideView;
	private BackupDialogFactotry dialogFactory;
	private SaveFile saveFile;
	
	private BackupDialogFactotry getDialogFactory(){
		if(dialogFactory == null)dialogFactory = new BackupDialogFactotry(this);
		return dialogFactory;
	}
	
	/**
	 * While update is still 0, a toast is shown. Otherwise the download goes through a dialog from
	 * the lazily created factory, using the current saveFile.
	 */
	void clickDownloadGame(View view){
		if(update==0){
			Toast.makeText(this,R.string.mzw_dialog_detail_inf4, Toast.LENGTH_SHORT).show();
		}else{
		  CommonUtils.downloadGameByMzw(getDialogFactory().getDialog(), saveFile);
		}
	}

	/**
	 * Also replaces the SaveFile read from the intent, so later downloads use this one.
	 */
	public void setUpdate(SaveFile saveFile,int update) {
		this.saveFile = saveFile;
		this.update = update;
		
	}

	
	void clickBack(View v){
		finish();
	}


	@Override
	public int getViewLayoutId() {
		return R.layout.activity_detail;
	}

	@Override
	public TabBean[] getChildLayout() {
		return new TabBean[] {
				new TabBean(detail, detail, DetailFragment.class, bundle),
				new TabBean(about, about,
						AboutDetailFragment.class, bundle) };
	}

	@Override
	public String openCurrentTab() {
		return detail;
	}

	@Override
	public void setData() {
		// The divider width is derived for PAGER_COUNT tabs. The detail tab is selected only after
		// the colors are loaded, since showDetailPage uses them.
		dividerWidth = CommonUtils.initDivider(this, PAGER_COUNT, divider);
		normalColor = getResources()
				.getColor(R.color.mzw_rank_text_normal);
		selectColor = getResources().getColor(R.color.mzw_rank_text_selected);
		showDetailPage();
	}

	@Override
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public OnPagerSelectedListener registerListener() {
		return new OnPagerSelectedListenerImp();
	}

	void openDetail(View view) {
		showDetailPage();

	}

	void openAbout(View view) {
		showAboutPage();

	}

	private void showDetailPage() {
		detailTv.setTextColor(selectColor);
		aboutTv.setTextColor(normalColor);
		mTabHost.setCurrentTabByTag(detail);

	}

	private void showAboutPage() {
		detailTv.setTextColor(normalColor);
		aboutTv.setTextColor(selectColor);
		mTabHost.setCurrentTabByTag(about);
	}

	@Override
	public Context getContext() {
		return null;
	}

	private class OnPagerSelectedListenerImp implements
			OnPagerSelectedListener {

		@Override
		public void onCurrentPageSelect(int position) {

			// currIndex takes the value returned after moving the divider from the old index to
			// position; a position other than 0 or 1 still moves the divider but changes no tab.
			currIndex = CommonUtils.changeTitleDivider(dividerWidth, currIndex,
					position, divider, 300);
			switch (position) {
			case 0:
				showDetailPage();
				break;

			case 1:
				showAboutPage();
				break;
			default:
				break;
			}

		}
	}


}
