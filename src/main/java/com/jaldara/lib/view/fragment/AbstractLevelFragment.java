package com.jaldara.lib.view.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * A fragment that is one level of a screen: it knows the container it is shown in and the
 * fragment it was opened from, so the host can go back along the chain.
 */
public abstract class AbstractLevelFragment extends AbstractFragment {
    protected FragmentActivity fragmentActivity;
    private AbstractLevelFragment previous;
    private int rootId;

    /**
     * Used when the framework recreates the fragment. Such an instance has no previous fragment
     * and rootId 0.
     */
    public AbstractLevelFragment() {
    }

    public AbstractLevelFragment(AbstractLevelFragment previous, int rootId, AbstractFragmentActivity activity) {
        this.previous = previous;
        this.rootId = rootId;
        this.fragmentActivity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set again on every attach, so a recreated fragment also gets its activity.
        fragmentActivity = (FragmentActivity) activity;
    }

    public AbstractLevelFragment getPrevious() {
        return previous;
    }

    public int getRootId() {
        return rootId;
    }
}
