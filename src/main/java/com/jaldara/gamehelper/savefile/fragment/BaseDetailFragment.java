package com.jaldara.gamehelper.savefile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.jaldara.gamehelper.config.BundleConstants;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.fragment.AbstractFragment;

/**
 * A page of a tab pager: its view is the layout of getLayoutId(), and setData gets the SaveFile
 * passed in the arguments under BundleConstants.detailPage (null when there is none).
 */
public abstract class BaseDetailFragment extends AbstractFragment {

	protected final String TAG = getClass().getSimpleName();

	protected SaveFile saveFile;

	public abstract int getLayoutId();

	public abstract void setData(SaveFile saveFile);

	@Override
	protected void initView() {
		// Inflated with no parent, so the layout root's layout_ attributes are not applied here.
		view = LayoutInflater.from(context).inflate(getLayoutId(), null);
	}

	@Override
	protected void initData() {
		Bundle args = getArguments();
		if (args != null) {
			// The cast throws if that key holds something other than a SaveFile.
			saveFile = (SaveFile) args.get(BundleConstants.detailPage);
		}
		setData(saveFile);
	}
}
