/*
 * Hosts AbstractLevelFragments. add and replace commit into the fragment's own container or the
 * default content id, and remember the latest as currentFragment. The activity serves itself as
 * the ViewInjectable that the annotation parser looks views up in.
 */
package com.jaldara.lib.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jaldara.lib.view.annotation.ViewInjectable;
import com.jaldara.lib.view.annotation.parser.impl.AnnotationViewParser;

/**
 * An activity that shows AbstractLevelFragments in a content area. onCreate sets the layout,
 * fills the @ViewInject fields and, on a fresh start, calls initFragment.
 */
public abstract class AbstractFragmentActivity extends FragmentActivity implements ViewInjectable {
    protected AbstractLevelFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewLayoutId());
        // Runs after setContentView so that findView finds the inflated views.
        new AnnotationViewParser().parse(this);
        // A restored activity gets its fragments back from the FragmentManager, so running
        // initFragment then would add a second copy.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    public abstract int getViewLayoutId();

    public abstract int getRootContentId();

    protected abstract void initFragment();

    public void add(AbstractLevelFragment fragment) {
        // commit is asynchronous, so currentFragment is set before the fragment is actually
        // attached.
        getSupportFragmentManager().beginTransaction().add(containerOf(fragment), fragment).commit();
        currentFragment = fragment;
    }

    public void replace(AbstractLevelFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerOf(fragment), fragment).commit();
        currentFragment = fragment;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Calls the subclass hook on every resume, after the base resume work.
        onResumeFragments();
    }

    /** Runs once the fragments are resumed (this support library version has no such hook). */
    protected void onResumeFragments() {
    }

    protected void finishActivity() {
        // Clears only the tracked fragment; it does not finish the activity.
        currentFragment = null;
    }

    private int containerOf(AbstractLevelFragment fragment) {
        // A rootId of 0, as left by the no-argument constructor, falls back to the activity's
        // default container.
        return fragment.getRootId() != 0 ? fragment.getRootId() : getRootContentId();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }
}
