/*
 * A vertical container that stacks an optional row of tab titles with a sliding underline, a
 * one-pixel blue line, a secondary view and a ViewPager, and keeps them in step as pages change.
 * Callers configure it through the setters, providing at least the pager, its adapter and the
 * secondary view, then call initView once to build the layout. Tapping a title or swiping updates
 * the title colors and the underline. It also refreshes the secondary view's text from contents,
 * dismisses the sort menu and relabels the batch button by whether a footer is showing.
 */
package com.jaldara.gamehelper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.installer.adapter.ViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class RemakeTileteViewPager extends LinearLayout implements
		ViewPager.OnPageChangeListener {
	private Context context;
	private String[] contents;
	private String[] titleContent;
	private int titleHeight;
	private int seletedColor;
	private int normalColor;
	private ViewPager viewPager;
	private ViewPageAdapter adapter;
	private ViewPager.OnPageChangeListener listener;
	private View otherView;
	private LayoutInflater inflater;
	private List<View> views;
	private View scollLine;
	private LinearLayout.LayoutParams scollLinePar;
	private LinearLayout titleLayout;
	private boolean hasDiver;
	private View devide;
	private int devideId;
	private ViewGroup layout;
	private Button batchBtn;

	public void setBatchBtn(Button batchBtn) {
		this.batchBtn = batchBtn;
	}

	public RemakeTileteViewPager(Context context) {
		// Only this constructor sets vertical orientation, full-size layout params and a
		// background; the XML constructor leaves these to attributes.
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		views = new ArrayList<View>();

		// 代码设置属性
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		setBackgroundColor(getResources().getColor(R.color.mzw_title_textcolor));

	}

	private InstallSortMenu menuView;

	/**
	 * False until the first underline animation request, which is skipped so the initial selection
	 * does not animate.
	 */
	private boolean firstJoin;

	public RemakeTileteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		views = new ArrayList<View>();
	}

	public void setContentView(int id) {
		layout = (ViewGroup) inflater.inflate(id, null);
		addView(layout);
	}

	/**
	 * 设置ViewPager内容
	 * 
	 * @param id
	 */
	public void setViewPagerContent(int id) {
		viewPager = (ViewPager) inflater.inflate(id, null);
	}

	public void setViewPagerContent(ViewPager view) {
		viewPager = view;
	}

	/**
	 * 设置ViewPager适配器
	 * 
	 * @param adapter
	 */
	public void setViewPagerAdapter(ViewPageAdapter adapter) {
		this.adapter = adapter;
	}

	public ViewPager getViewPager() {
		return this.viewPager;
	}

	/**
	 * add a foot view to a viewpager content view
	 * 
	 * @param footerView
	 */
	public void setFooterView(View footerView) {
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		par.weight = 9;
		LinearLayout viewGroup;
		// Without titles the footer goes into child 0. With titles it goes into the child whose
		// index differs from the current page: current item 0 picks child 1, any other picks child
		// 0. The chosen container must be a LinearLayout whose child 0 is the page's main view.
		if (titleContent == null) {
			viewGroup = (LinearLayout) viewPager.getChildAt(0);
		} else {
			viewGroup = (LinearLayout) viewPager.getChildAt(viewPager
					.getCurrentItem() == 0 ? 1 : 0);
		}
		View view = viewGroup.getChildAt(0);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		p.weight = 1;
		view.setLayoutParams(p);
		viewGroup.addView(footerView, par);
	}

	/**
	 * remove a footer view
	 * 
	 * @param footerView
	 */
	public void removeFooterView(View footerView) {
		// isShown is false when the footer is detached or any ancestor is hidden, so a footer
		// under a hidden parent is left in place.
		if (footerView == null || !footerView.isShown()) {
			return;
		}
		// Only children 0 and 1 are checked, the two containers setFooterView can choose.
		for (int i = 0; i <= 1; i++) {
			LinearLayout viewGroup = (LinearLayout) viewPager.getChildAt(i);
			if (viewGroup != null)
				viewGroup.removeView(footerView);
		}
	}

	public boolean isFooterViewShown() {
		// Treats child index 2 of the chosen container as the footer, choosing the container the
		// same way setFooterView does.
		if (titleContent == null) {
			return ((ViewGroup) viewPager.getChildAt(0)).getChildAt(2) != null
					&& ((ViewGroup) viewPager.getChildAt(0)).getChildAt(2)
							.isShown();
		}
		return ((ViewGroup) viewPager.getChildAt(viewPager.getCurrentItem() == 0 ? 1
				: 0)).getChildAt(2) != null
				&& ((ViewGroup) viewPager.getChildAt(viewPager
						.getCurrentItem() == 0 ? 1 : 0)).getChildAt(2)
						.isShown();

	}

	/**
	 * 添加ViewPager子View
	 * 
	 * @param view
	 * @param width
	 * @param height
	 */
	public void addPagerView(View view, int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		view.setLayoutParams(params);
		views.add(view);
	}

	/**
	 * 获取标题数量
	 * 
	 * @return
	 */
	protected int getTitleCount() {
		// Requires setTitleContent first; a null title array throws here.
		return titleContent.length;
	}

	public void setTitleContent(String[] content) {
		titleContent = content;
	}

	public void setTitleHeight(int height) {
		this.titleHeight = height;
	}

	public void setTitleSelectColor(int color) {
		seletedColor = color;
	}

	public void setMenuView(InstallSortMenu menuView) {
		this.menuView = menuView;
	}

	public void setTitleNormalColor(int color) {
		normalColor = color;
		// 0 means unset, so fully transparent black cannot be chosen; changeTitleColor applies the
		// same rule with white.
		if (normalColor == 0) {
			normalColor = context.getResources().getColor(
					R.color.mzw_listitem_name_textcolor);
		}
	}

	/**
	 * 设置ViewPager change监听器
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置标题的竖直分割线
	 */
	public void setTitleVerticalDevideView(int id) {
		// The stored view is never placed; initTitle inflates a fresh divider from devideId for
		// each gap, since one view instance can have only one parent.
		devide = inflater.inflate(id, null);
		devideId = id;
		hasDiver = true;
	}

	public void setAnotherView(View view) {
		otherView = view;
	}

	/**
	 * 通知另一个视图的内容更新
	 */
	public void notifyAnotherView() {
		// otherView must be a TextView, and contents needs an entry for every page index. An entry
		// is shown only when it starts with the mzw_title_info_start string; otherwise the text is
		// cleared.
		int index = viewPager.getCurrentItem();
		((TextView) otherView)
				.setText(contents[index]
						.startsWith(context
								.getString(R.string.mzw_title_info_start)) ? new SpannableStringBuilder(
						contents[index]) : null);

	}

	public void notifyAnotherView(String[] contents) {
		this.contents = contents;
		notifyAnotherView();

	}

	/**
	 * 初始化Title栏目
	 * */
	protected void initTitle() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, titleHeight);
		params.gravity = Gravity.TOP;
		// 标题部分
		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setLayoutParams(params);
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.main_blue));

		// Each title gets weight 1 so tabs share the row width equally, and its tag carries the
		// page index read back in the click handler.
		for (int i = 0; i < titleContent.length; i++) {

			TextView textView = (TextView) inflater.inflate(
					R.layout.mzw_title_textview, null);
			textView.setText(titleContent[i]);
			textView.setTag(i);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			par.weight = 1;
			titleLayout.addView(textView, par);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					changeTitleColor(pos);
					viewPager.setCurrentItem(pos);
					if (contents != null) {
						notifyAnotherView();
					}
				}
			});
			// Dividers go only between titles, each its own view, so with dividers the title for
			// page i sits at child 2 * i, as getTitleViewAtPosition expects.
			if (i < (titleContent.length - 1) && hasDiver) {
				titleLayout.addView(inflater.inflate(devideId, null));
			}
		}
		// The underline view lives inside this separate row, added directly below the titles.
		ViewGroup line_layout = (ViewGroup) inflater.inflate(
				R.layout.mzw_installer_below_title_line, null);
		scollLine = line_layout.findViewById(R.id.mzw_install_below_line);

		this.addView(titleLayout);
		this.addView(line_layout);
	}

	/**
	 * 滑动标签下划线实现动画效果
	 * 
	 * @param size
	 *            标签总数
	 * @param current
	 *            第几个标签
	 */
	public void scollLineAnimation(int size, int current) {
		TranslateAnimation ta = null;

		// 初始化显示下划线长度或宽度
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Tab width comes from the screen width, so this assumes the pager spans the screen. On a
		// 1080-pixel screen with 2 tabs the width is 540: selecting tab 1 moves the line to 540,
		// and selecting tab 0 moves it from 540 back to its scroll offset.
		int width = dm.widthPixels / size;
		int fromLeftWidth = width * current;

		// Tab 0 slides back from the second tab's place; any later tab slides in from the left.
		if (current >= 1) {
			ta = new TranslateAnimation(scollLine.getScrollX(), fromLeftWidth, // 起始位置
					scollLine.getScrollY(), scollLine.getScrollY());// 终结位置
		} else if (current == 0) {
			ta = new TranslateAnimation(width, scollLine.getScrollX(),
					scollLine.getScrollY(), scollLine.getScrollY());
		}
		// fillAfter keeps the line at its end position once the 600 ms run finishes.
		ta.setFillAfter(true);
		ta.setDuration(600);
		if (firstJoin) {
			scollLine.startAnimation(ta);
		}
		firstJoin = true;
	}

	public void initView() {
		// Titles are built only for a non-empty array, and later title calls such as
		// changeTitleColor assume the row exists.
		if (titleContent != null && titleContent.length != 0) {
			initTitle();
		}
		final View line = new View(context);
		line.setBackgroundColor(context.getResources().getColor(
				R.color.main_blue));
		this.addView(line, LayoutParams.FILL_PARENT, 1);
		// otherView must be set before this, since a null child cannot be added.
		this.addView(otherView);

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		addView(viewPager, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewPager.setCurrentItem(0);
		// This first changeTitleColor call reaches scollLineAnimation with firstJoin false, so the
		// initial tab is colored without animating the underline.
		if (titleContent != null && titleContent.length != 0) {
			changeTitleColor(0);
		}
	}

	public View getTitleViewAtPosition(int pos) {
		// With dividers each title but the last is followed by one, so title pos is child 2 * pos.
		return hasDiver ? titleLayout.getChildAt(pos * 2)
				: titleLayout.getChildAt(pos);
	}

	public void changeTitleColor(int pos) {
		if (seletedColor == 0) {
			// A color of 0 counts as unset, and both states fall back to white.
			seletedColor = context.getResources().getColor(R.color.white);
		}
		if (normalColor == 0) {
			normalColor = context.getResources().getColor(R.color.white);
		}
		for (int i = 0; i < titleContent.length; i++) {
			// Every title child must be a TextView, or the cast fails.
			TextView titleTextView = (TextView) getTitleViewAtPosition(i);
			if (i == pos) {
				scollLineAnimation(titleContent.length, i);
				titleTextView.setTextColor(seletedColor);
			} else {
				titleTextView.setTextColor(normalColor);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		changeTitleColor(position);
		Log.e("test", "onPageSelected: " + position);
		if (contents != null) {
			notifyAnotherView();
		}
		// Switching pages closes an open sort menu.
		if (menuView != null && menuView.isShown()) {
			menuView.dismiss();
		}
		// batchBtn must be set through setBatchBtn before any page change, or this throws.
		if (isFooterViewShown()) {
			batchBtn.setText(context.getResources().getString(
					R.string.mzw_installer_dialog_cancel));
		} else {
			batchBtn.setText(context.getResources().getString(
					R.string.mzw_title_batch));
		}
	}
}
