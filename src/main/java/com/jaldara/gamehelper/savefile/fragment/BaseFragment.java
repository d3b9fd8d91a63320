package com.jaldara.gamehelper.savefile.fragment;

import android.view.LayoutInflater;

import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;

/**
 * A level of the save-file home screen: its view is the layout of getLayoutId(), and
 * refreshView() sets the host's title and bars each time the level is shown.
 */
public abstract class BaseFragment extends AbstractLevelFragment {

	/**
	 * Fragments need a public no-argument constructor, which the system uses to recreate one after
	 * its state is restored.
	 */
	public BaseFragment() {
	}

	public BaseFragment(AbstractLevelFragment previous, int rootId, AbstractFragmentActivity activity) {
		super(previous, rootId, activity);
	}

	protected abstract int getLayoutId();

	protected abstract void refreshView();

	@Override
	protected void initView() {
		view = LayoutInflater.from(context).inflate(getLayoutId(), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first.
		refreshView();
	}
}
