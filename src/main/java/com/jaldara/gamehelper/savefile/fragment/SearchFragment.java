/*
 * Shows the save files that match a search keyword, with six keyword buttons that start a new
 * search through the host SaveFileActivity. The constructor URL-encodes the keyword as UTF-8 into
 * the arguments Bundle. onCreate reads it back, and that encoded form is what the dao receives as
 * the search app name, while getWord decodes it. initData configures the DataView's state ids and
 * retry action, builds the list with a loading footer, and wires a SearchAPI dao to a listener
 * subclass that also sets the title line to loading, error or the result count. Once attached to
 * the activity, it hides the host's word list and edit group and shows its content group.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.listener.impl.HttpViewListenerImpl;
import com.jaldara.gamehelper.listener.impl.SimpleOnScrollLoadMoreListener;
import com.jaldara.gamehelper.savefile.act.SaveFileActivity;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.adapter.ArrayListAdapter;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.jaldara.libs.dao.impl.GameSaveDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 搜索结果列表
 *
 */
@SuppressLint("ValidFragment")
public class SearchFragment extends BaseFragment {


    @ViewInject(id = R.id.mzw_data_view)
    DataView dataLayout;
    @ViewInject(id = com.jaldara.libs.dao.R.id.mzw_data_content)
    ListView listView;
    @ViewInject(id = com.jaldara.libs.dao.R.id.mzw_index_selected_text, textId = R.string.mzw_search_result_loadding)
    TextView titleTag;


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

    /**
     * Records an analytics event, then hands the clicked button's label to the activity's search.
     * When the fragment has no activity, the null check skips the search.
     */
    void clickSearch(View tv)
    {
        MobclickAgent.onEvent(getActivity(),UmengEvents.EVENT_SAVEFILE_3);


        SaveFileActivity mFileActivity = (SaveFileActivity) getActivity();
        if (mFileActivity != null)
        {
            mFileActivity.search(((TextView) tv).getText().toString());
        }
    }


    View footView;
    SaveFileAdapter2 saveFileAdapter;
    GameSaveDao gameSaveDao;

    public SearchFragment() {
    }

    /**
     * Sets no arguments, so onCreate finds no bundle and word stays null.
     */
    public SearchFragment(AbstractLevelFragment pre, int rootId,
                          AbstractFragmentActivity fragmentActivity) {
        super(pre, rootId, fragmentActivity);
    }

    private String word;

    /**
     * The keyword is stored encoded. For example, "rpg game" becomes "rpg+game". If encoding
     * throws, the Bundle is still set but without the key, so word ends up null.
     */
    public SearchFragment(AbstractLevelFragment pre, int rootId,
                          AbstractFragmentActivity fragmentActivity, String word) {
        super(pre, rootId, fragmentActivity);
        // 构造bundle
        Bundle bundle = new Bundle();
        try {
            bundle.putString("searchKey",
                    URLEncoder.encode(word, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setArguments(bundle);

    }

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keeps the encoded form. getWord is the only place it is decoded.
            word = bundle.getString("searchKey");
        }
    }

    /**
     * Runs once the host activity exists and switches the host from its search-input views to the
     * results area. The host must be a SaveFileActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SaveFileActivity) getActivity()).wordListView
                .setVisibility(View.GONE);
        ((SaveFileActivity) getActivity()).editGroup.setVisibility(View.GONE);
        ((SaveFileActivity) getActivity()).contentGroup
                .setVisibility(View.VISIBLE);
    }

    public String getWord() {
        // Reverses the constructor's encoding, so "rpg+game" becomes "rpg game" again.
        return URLDecoder.decode(word);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_savefile_style_net;
    }

    @Override
    protected void initData() {
        // Each id names a child of the DataView layout that is shown for the loading, network
        // error, server error, empty and content states.
        dataLayout.setLoadingid(com.jaldara.libs.dao.R.id.mzw_data_loading);
        dataLayout.setErrorId(com.jaldara.libs.dao.R.id.mzw_data_error);
        dataLayout.setServerErrorId(com.jaldara.libs.dao.R.id.mzw_data_server_error);
        dataLayout.setEmptyid(com.jaldara.libs.dao.R.id.mzw_data_empty);
        dataLayout.setDataId(com.jaldara.libs.dao.R.id.mzw_data_content);
        dataLayout.setShowRetry(true);
        // Retry clears the dao first, so the forced first page starts from an empty result rather
        // than appending to old items.
        dataLayout.setRetryOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gameSaveDao.clear();
                gameSaveDao.first(true);
            }
        });

        // The footer is hidden until the listener shows it during page loads, and it is added
        // before setAdapter.
        footView = LayoutInflater.from(context)
                .inflate(com.jaldara.libs.dao.R.layout.mzw_item_loading, null);
        footView.setVisibility(View.GONE);
        listView.addFooterView(footView);
        saveFileAdapter = new SaveFileAdapter2(context);
        saveFileAdapter.setmListView(listView);
        listView.setAdapter(saveFileAdapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, saveFileAdapter));
        // The search dao reports its states into dataLayout, whose ids were set just above.
        gameSaveDao = new GameSaveDao(GameSaveDao.DaoAPI.SearchAPI, dataLayout,
                "http://api.gamebox.example/api/sfv2/sf_search.php");

        HttpSearchListenerImp mHttpViewListenerImpl = new HttpSearchListenerImp(
                saveFileAdapter, footView);
        mHttpViewListenerImpl
                .setLoaddingViewId(com.jaldara.libs.dao.R.id.itemloading);
        mHttpViewListenerImpl.setTagViewId(com.jaldara.libs.dao.R.id.footer);
        // The listener is attached before the load-more wiring and the first request, so no result
        // is delivered without it.
        gameSaveDao.setListener(mHttpViewListenerImpl);

        saveFileAdapter.setOnScrollLoadMoreListener(new SimpleOnScrollLoadMoreListener<SaveFile>(
                gameSaveDao, saveFileAdapter));
        // The dao receives the still-encoded keyword, and first() then sends the initial search.
        gameSaveDao.setSearchAppName(word);
        gameSaveDao.first();
    }

    @Override
    protected void refreshView() {
    }

    @Override
    protected void release() {

    }

    /**
     * Adds the title line on top of the standard adapter and footer handling. Each override calls
     * the parent first, then sets the loading, error or result-count text; the count comes from
     * the dao's total after the page completes.
     */
    private class HttpSearchListenerImp extends HttpViewListenerImpl<SaveFile> {

        public HttpSearchListenerImp(ArrayListAdapter<SaveFile> adapter,
                                     View footView) {
            super(adapter, footView);
        }

        @Override
        public void onPrepare() {
            super.onPrepare();
            titleTag.setText(R.string.mzw_search_result_loadding);
        }

        @Override
        public void onError(int resultCode, Throwable t, Object obj) {
            super.onError(resultCode, t, obj);
            titleTag.setText(R.string.mzw_search_result_error);
        }

        @Override
        public void onComplete(int resultCode, List<SaveFile> result) {
            super.onComplete(resultCode, result);
            titleTag.setText(getString(R.string.mzw_search_result,
                    gameSaveDao.getTotalCount()));
        }
    }

}
