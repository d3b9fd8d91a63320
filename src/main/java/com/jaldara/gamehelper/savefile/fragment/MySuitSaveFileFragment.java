/*
 * Shows the online save files for one game, passed in as a Sultgame through the fragment
 * arguments, and offers six preset keyword buttons that open a search. The constructor stores the
 * game in a Bundle, and onCreate reads it back into game. initData then wires the list, its hidden
 * loading footer, a SaveFileAdapter2 and a category GameSaveDao together, and requests the first
 * page. Further pages come through the adapter's scroll load-more listener, which calls the same
 * dao, while an HttpViewListenerImpl feeds each result into the adapter and toggles the footer.
 * refreshView and initData both read game, so they rely on onCreate having run first.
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
import com.jaldara.gamehelper.utils.DataLayoutUtil;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.jaldara.libs.bean.Sultgame;
import com.jaldara.libs.dao.impl.GameSaveDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

/**
 * 某个游戏的联网存档列表Fragment
 *
 */
@SuppressLint("ValidFragment")
public class MySuitSaveFileFragment extends BaseFragment {

    /**
     * Bundle key shared by the constructor, which writes the game, and onCreate, which reads it
     * back.
     */
    private static final String SULT_GAME = "Sultgame";
    @ViewInject(id = R.id.mzw_data_view)
    DataView dataLayout;
    @ViewInject(id = com.jaldara.libs.dao.R.id.mzw_data_content)
    ListView listView;
    @ViewInject(id = com.jaldara.libs.dao.R.id.mzw_index_selected_text, textId = R.string.mzw_search_suilt_notice)
    TextView titleTag;

    @ViewInject(id = com.jaldara.libs.dao.R.id.tv1, clickMethod = "clickTv")
    TextView tv1;

    @ViewInject(id = R.id.tv2, clickMethod = "clickTv")
    TextView tv2;

    @ViewInject(id = R.id.tv3, clickMethod = "clickTv")
    TextView tv3;

    @ViewInject(id = R.id.tv4, clickMethod = "clickTv")
    TextView tv4;

    @ViewInject(id = R.id.tv5, clickMethod = "clickTv")
    TextView tv5;

    @ViewInject(id = R.id.tv6, clickMethod = "clickTv")
    TextView tv6;

    /**
     * Click target named in the ViewInject annotations of tv1 to tv6. Each button's own label text
     * becomes the search keyword, so changing a label changes the query. A view id that matches no
     * case does nothing.
     */
    void clickTv(View v)
    {
        switch (v.getId())
        {
            case com.jaldara.libs.dao.R.id.tv1:search(tv1.getText().toString());break;
            case R.id.tv2:search(tv2.getText().toString());break;
            case R.id.tv3:search(tv3.getText().toString());break;
            case R.id.tv4:search(tv4.getText().toString());break;
            case R.id.tv5:search(tv5.getText().toString());break;
            case R.id.tv6:search(tv6.getText().toString());break;
        }
    }

    /**
     * Builds a SearchFragment with this fragment as its predecessor and the same root container,
     * then has the hosting activity swap it in. The host must be an AbstractFragmentActivity, or
     * the cast throws.
     */
    public void search(String searchKey)
    {
        SearchFragment mFragment = new SearchFragment(this,
                getRootId(), (AbstractFragmentActivity) getActivity(), searchKey);
        ((AbstractFragmentActivity) getActivity()).replace(mFragment);
    }

    Sultgame game;
    View footView;
    SaveFileAdapter2 saveFileAdapter;
    GameSaveDao gameSaveDao;

    @Override
    public void onResume() {
        super.onResume();
    }

    public MySuitSaveFileFragment() {
    }

    /**
     * The game goes into the arguments Bundle rather than a field, so onCreate picks it up from
     * there; arguments are kept by the framework when the fragment is recreated.
     */
    public MySuitSaveFileFragment(AbstractLevelFragment pre, int rootId,
                                  AbstractFragmentActivity fragmentActivity, Sultgame game) {
        super(pre, rootId, fragmentActivity);
        // 构造bundle
        Bundle bundle = new Bundle();
        bundle.putParcelable(SULT_GAME, game);
        setArguments(bundle);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解析数据
        Bundle bundle = getArguments();
        // game is dereferenced later in initData and refreshView, so it must be present in the
        // arguments.
        game = bundle.getParcelable(SULT_GAME);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_savefile_style_net;
    }

    @Override
    protected void release() {

    }

    @Override
    public void initData() {

        // The footer is inflated without a parent and starts hidden. It is added before
        // setAdapter, which older ListView versions require for footer views.
        footView = LayoutInflater.from(context)
                .inflate(com.jaldara.libs.dao.R.layout.mzw_item_loading, null);
        footView.setVisibility(View.GONE);
        listView.addFooterView(footView);
        saveFileAdapter = new SaveFileAdapter2(context);
        saveFileAdapter.setmListView(listView);
        listView.setAdapter(saveFileAdapter);
        // Pauses image loading while scrolling and while flinging, and forwards scroll events to
        // the adapter, which also carries the load-more listener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true, saveFileAdapter));
        // The dao is given dataLayout so it can switch that view between its loading, error and
        // data states as requests run.
        gameSaveDao = new GameSaveDao(GameSaveDao.DaoAPI.CategoryAPI, dataLayout,
                "http://api.gamebox.example/api/sfv2/sf_game.php");
        HttpViewListenerImpl<SaveFile> mHttpViewListenerImpl = new HttpViewListenerImpl<SaveFile>(saveFileAdapter, footView);
        mHttpViewListenerImpl
                .setLoaddingViewId(com.jaldara.libs.dao.R.id.itemloading);
        mHttpViewListenerImpl.setTagViewId(com.jaldara.libs.dao.R.id.footer);
        mHttpViewListenerImpl.setFragment(this);
        gameSaveDao.setListener(mHttpViewListenerImpl);
        // The adapter's load-more listener asks gameSaveDao for further pages. Results arrive
        // through the HttpViewListenerImpl set just above, which is why the listener is attached
        // before any request.
        saveFileAdapter.setOnScrollLoadMoreListener(new SimpleOnScrollLoadMoreListener<SaveFile>(
                gameSaveDao, saveFileAdapter));
        // The request is keyed by the game's package name and version. Both must be set before
        // first() sends the initial request.
        gameSaveDao.setPackageName(game.getPackagename());
        gameSaveDao.setVersionCode(game.getAppversion());
        DataLayoutUtil.initHttpDataLayout(dataLayout, gameSaveDao);
        gameSaveDao.first();
    }

    /**
     * Titles the host's back button with the game name. The host must be a SaveFileActivity.
     */
    @Override
    protected void refreshView() {
        ((SaveFileActivity) getActivity()).backBtn.setText(getString(
                R.string.game_savefile, game.getAppname()));
    }

}
