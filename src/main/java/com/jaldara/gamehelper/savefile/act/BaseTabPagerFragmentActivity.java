package com.jaldara.gamehelper.savefile.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jaldara.lib.view.annotation.ViewInjectable;
import com.jaldara.lib.view.annotation.parser.impl.AnnotationViewParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a ViewPager of fragment pages. The page bar is the subclass's own layout; the
 * TabHost only keeps which tab is current (by tag) and turns the pager to it, and a page swipe is
 * reported to the listener from registerListener().
 */
public abstract class BaseTabPagerFragmentActivity extends FragmentActivity implements ViewInjectable {

	protected TabHost mTabHost;
	protected ViewPager pager;

	public abstract int getViewLayoutId();

	public abstract TabBean[] getChildLayout();

	/** Tag of the tab shown first. */
	public abstract String openCurrentTab();

	/** Runs after the views are injected and the tabs are added. */
	public abstract void setData();

	public abstract ViewPager getViewPager();

	public abstract OnPagerSelectedListener registerListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the parser injects views from it.
		setContentView(getViewLayoutId());
		new AnnotationViewParser().parse(this);
		pager = getViewPager();
		// the layouts draw their own tab bar, so the TabHost is kept out of the view tree
		mTabHost = new TabHost(this);
		TabWidget tabs = new TabWidget(this);
		tabs.setId(android.R.id.tabs);
		FrameLayout content = new FrameLayout(this);
		content.setId(android.R.id.tabcontent);
		mTabHost.addView(tabs);
		mTabHost.addView(content);
		// setup() looks up the two children by android.R.id.tabs and android.R.id.tabcontent and
		// fails without them, so the ids are set first.
		mTabHost.setup();
		// The adapter takes over the pager and both listeners before any tab exists; each addTab
		// then raises the page count.
		TabsAdapter adapter = new TabsAdapter(this, mTabHost, pager, registerListener());
		for (TabBean tab : getChildLayout()) {
			adapter.addTab(tab);
		}
		setData();
		// Runs last; the tab change turns the pager through onTabChanged.
		mTabHost.setCurrentTabByTag(openCurrentTab());
	}

	@Override
	public View findView(int id) {
		return findViewById(id);
	}

	@Override
	public Context getContext() {
		return this;
	}

	public interface OnPagerSelectedListener {
		void onCurrentPageSelect(int position);
	}

	/**
	 * args may be null; the fragment is then created without arguments.
	 */
	public static class TabBean {
		final String tag;
		final String label;
		final Class<?> fragmentClass;
		final Bundle args;

		public TabBean(String tag, String label, Class<?> fragmentClass, Bundle args) {
			this.tag = tag;
			this.label = label;
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}

	/**
	 * Pages of the pager, one per tab. getItem returns the page's live fragment.
	 */
	public static class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
			ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final OnPagerSelectedListener mListener;
		private final List<TabBean> mTabs = new ArrayList<TabBean>();
		private final List<Fragment> mFragments = new ArrayList<Fragment>();

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, OnPagerSelectedListener listener) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mListener = listener;
			// Tab to pager runs one way only: a swipe reaches mListener alone and leaves the
			// TabHost's current tab where it was.
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabBean tab) {
			mTabs.add(tab);
			// A null slot per tab keeps mFragments index-aligned with mTabs until getItem or
			// instantiateItem fills it.
			mFragments.add(null);
			TextView indicator = new TextView(mContext);
			indicator.setText(tab.label);
			mTabHost.addTab(mTabHost.newTabSpec(tab.tag).setIndicator(indicator)
					.setContent(new TabHost.TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							// The TabHost is never shown, so each tab's content is an empty
							// placeholder view.
							return new View(mContext);
						}
					}));
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			if (mFragments.get(position) == null) {
				TabBean tab = mTabs.get(position);
				mFragments.set(position, Fragment.instantiate(mContext, tab.fragmentClass.getName(), tab.args));
			}
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may hand back a page it kept; that one is the live fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mFragments.set(position, fragment);
			return fragment;
		}

		@Override
		public void onTabChanged(String tabId) {
			mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// registerListener() may return null, and swipes are then not reported.
			if (mListener != null) {
				mListener.onCurrentPageSelect(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
