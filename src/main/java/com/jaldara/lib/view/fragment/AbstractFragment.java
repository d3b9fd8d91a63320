package com.jaldara.lib.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldara.lib.view.annotation.parser.impl.AnnotationViewParser;

/**
 * A fragment that builds its view once: initView sets {@link #view}, the @ViewInject fields are
 * filled from it, then initData runs. Shown again, the fragment returns the same view.
 * release runs when the fragment is destroyed.
 */
public abstract class AbstractFragment extends Fragment {
    protected View view;
    protected Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view outlives onDestroyView, so initView, injection and initData run once per fragment
        // instance.
        if (view == null) {
            initView();
            // Needs the view set by initView. Runs before initData so initData can use the filled
            // fields.
            new AnnotationViewParser().parse(this, view);
            initData();
        } else if (view.getParent() instanceof ViewGroup) {
            // the view still sits in the wrapper of its last showing
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // release runs before super.onDestroy.
        release();
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void release();
}
