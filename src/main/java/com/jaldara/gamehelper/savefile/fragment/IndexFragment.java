/*
 * Fetches and lists Sultgame items for the packages held in Session's package cache, with six text
 * views whose text starts a search in the host activity. On initData a PackageItemDao loads the
 * packages. When it reports loaded, XmlPostUtil turns the cache into a request body and doApi
 * posts it through SultGameDao. Results go to SultGameAdapter, and the title shows a count or a
 * "none" text. release stops any request still pending.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.PackageItemDao;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.act.SaveFileActivity;
import com.jaldara.gamehelper.savefile.adapter.SultGameAdapter;
import com.jaldara.gamehelper.utils.DataLayoutUtil;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.gamehelper.utils.XmlPostUtil;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.jaldara.libs.bean.Sultgame;
import com.jaldara.libs.dao.impl.SultGameDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint is silenced for the non-default constructor; when Android recreates the fragment it uses
 * the no-arg constructor, so the values passed to the other one are not supplied then.
 */
@SuppressLint("ValidFragment")
public class IndexFragment extends BaseFragment {
    @ViewInject(id = R.id.mzw_data_view)
    DataView dataLayout;
    @ViewInject(id = com.jaldara.libs.dao.R.id.tv1, clickMethod = "clickSearch")
    TextView tv1;
    @ViewInject(id = R.id.tv2, clickMethod = "clickSearch")
    TextView tv2;
    @ViewInject(id = R.id.tv3, clickMethod = "clickSearch")
    TextView tv3;
    @ViewInject(id = R.id.tv4, clickMethod = "clickSearch")
    TextView tv4;
    @ViewInject(id = R.id.tv5, clickMethod = "clickSearch")
    TextView tv5;
    @ViewInject(id = R.id.tv6, clickMethod = "clickSearch")
    TextView tv6;
    @ViewInject(id = com.jaldara.libs.dao.R.id.mzw_data_content)
    ListView listView;
    @ViewInject(id = com.jaldara.libs.dao.R.id.mzw_index_selected_text, textId = R.string.mzw_search_suilt)
    TextView titleTag;
    /**
     * Serves as list adapter, item click listener and target of forwarded scroll events.
     */
    SultGameAdapter adapter;
    PackageItemDao dao;

    /**
     * Created once by doApi and reused for each later request.
     */
    SultGameDao sultGameDao;

    /**
     * Records an analytics event, then searches with the clicked view's text. getActivity() is
     * null once detached, hence the check. The cast assumes the host is a SaveFileActivity.
     */
    void clickSearch(View tv) {
        MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_3);
        SaveFileActivity activity = (SaveFileActivity) getActivity();
        if (activity != null) {
            activity.search(((TextView) tv).getText().toString());
        }
    }

    public IndexFragment() {
    }

    public IndexFragment(AbstractLevelFragment lastAbstractLevelFragment, int rootId, AbstractFragmentActivity activity) {
        super(lastAbstractLevelFragment, rootId, activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_savefile_style_net;

    }

    private void  doApi(final String appContent){
        // Only the first call builds the DAO, with an empty parameter map; later calls just
        // replace the app content and restart from the first request.
        if (sultGameDao == null) {
            Map<String, String> parameters = new HashMap<String, String>();
            PostRequest request = new PostRequest("http://api.savehelper.example/api/mzwsfv2/mzw_sf_sult_savefile.php", parameters, null);
            sultGameDao = new SultGameDao(dataLayout, request);
            sultGameDao.setListener(new SimpleHttpListenerImpl());
            DataLayoutUtil.initHttpDataLayout(dataLayout, sultGameDao);
        }
        sultGameDao.setAppContent(appContent);
        sultGameDao.first();

    }

    @Override
    protected void initData() {
        adapter = new SultGameAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true,adapter));
        // The listener is set before first() so the load result reaches SimpleItemLoadListener.
        dao = new PackageItemDao(null, getActivity());
        dao.setListener(new SimpleItemLoadListener());
        dao.first();
    }

    @Override
    protected void release() {
        // a pending answer must not reach the listener once the fragment is gone
        if (sultGameDao != null) {
            sultGameDao.stopHTTP();
        }
    }

    @Override
    protected void refreshView() {

    }

    private class SimpleHttpListenerImpl implements SimpleHttpListener<Sultgame> {

        @Override
        public void onPrepare() {

        }

        @Override
        public void onCompleting(int resultCode, List<Sultgame> object) {

        }

        /**
         * Errors leave both the list and the title unchanged.
         */
        @Override
        public void onError(int resultCode, Throwable datas, Object obj) {
        }

        @Override
        public void onComplete(int resultCode, List<Sultgame> object) {
            // Results are appended, but the number shown is this batch's size, not the adapter
            // total: with 5 items already shown and 3 arriving, the title reports 3.
            adapter.addAll(object);
            if (adapter.getCount() > 0) {
                titleTag.setText(getString(R.string.mzw_search_suilt_num, object.size()));
            } else {
                titleTag.setText(getString(R.string.mzw_search_suilt_none));
            }
        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Bridges package loading to the network request: only onLoaded acts.
     */
    private class SimpleItemLoadListener implements PackageItemDao.ItemLoadListener {
        @Override
        public void onPepare() {

        }

        @Override
        public void onLoaded() {
            try {
                // If building or sending the XML body throws one of these three exceptions, the
                // trace is printed and doApi never runs, so the list stays as it was.
                doApi( XmlPostUtil.xmlPost(Session.getInstance().getmPackageMemCache(), true));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {

        }

    }

}
