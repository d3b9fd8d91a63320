/*
 * Shows a paged list of save files fetched from a server for the save file handed to setData,
 * inside a DataView that switches between loading, error, server-error, empty and content panes.
 * setData binds the views, adds a footer that stays hidden until a later page is involved, and
 * attaches the adapter. It then calls createAndExcuteDao, which builds a GameSaveDao keyed by the
 * save file's package name, version code and id and starts the first request. The DAO reports
 * through HttpListenerImp, which appends results to the adapter and switches the footer between a
 * loading row and a "complete" text. The adapter is given a load-more listener wrapping the same
 * DAO.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.listener.impl.SimpleOnScrollLoadMoreListener;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.dao.impl.GameSaveDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

/**
 * 二级相关界面
 */
public class AboutDetailFragment extends BaseDetailFragment {
    DataView    dataLayout;
    ListView    listView ;
    TextView    titleTag;
    View footView;

    TextView completeFootView;
    View     itemLoadingView;
    TextView loaddingTv;
    protected   SaveFileAdapter2        saveFileAdapter;            // 适配器

    /**
     * Created in createAndExcuteDao, so it is null until setData has run; the retry click and the
     * listener callbacks rely on that order.
     */
    GameSaveDao gameSaveDao;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_savefile_style_net ;
    }

    @Override
    public void setData(SaveFile saveFile) {
        // Looks views up in the inherited view, so setData must run only after that view exists.
        dataLayout = (DataView) view.findViewById(R.id.mzw_data_view) ;
        listView = (ListView) view.findViewById(com.jaldara.libs.dao.R.id.mzw_data_content) ;
        titleTag = (TextView) view.findViewById(com.jaldara.libs.dao.R.id.mzw_index_selected_text) ;
        // The title view is optional in the layout, but loaddingTv and the rest are used without a
        // null check and must exist.
        if(titleTag != null){
            titleTag.setText(R.string.mzw_search_suilt_notice);
        }
        loaddingTv = (TextView) view.findViewById(R.id.mzw_loading_text);
        loaddingTv.setText(R.string.mzw_init_loadding);
        // Tells the DataView which child id stands for each state pane, so the DAO can switch
        // panes by state.
        dataLayout.setLoadingid(com.jaldara.libs.dao.R.id.mzw_data_loading) ;
        dataLayout.setErrorId(com.jaldara.libs.dao.R.id.mzw_data_error);
        dataLayout.setServerErrorId(com.jaldara.libs.dao.R.id.mzw_data_server_error);
        dataLayout.setEmptyid(com.jaldara.libs.dao.R.id.mzw_data_empty);
        dataLayout.setDataId(com.jaldara.libs.dao.R.id.mzw_data_content);
        dataLayout.setShowRetry(true);
        dataLayout.setRetryOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the DAO's state before re-running the first request, so a retry starts
                // again from the first page.
                gameSaveDao.clear();
                gameSaveDao.first(true);
            }
        });
        // The footer and both of its children start hidden, so nothing shows below the list before
        // any data arrives; the listener callbacks decide later which child is visible.
        footView = LayoutInflater.from(context).inflate(com.jaldara.libs.dao.R.layout.mzw_item_loading,null);
        completeFootView = (TextView) footView.findViewById(com.jaldara.libs.dao.R.id.footer);
        itemLoadingView = footView.findViewById(com.jaldara.libs.dao.R.id.itemloading);
        footView.setVisibility(View.GONE);
        completeFootView.setVisibility(View.GONE) ;
        itemLoadingView.setVisibility(View.GONE) ;
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(footView);
        // 设置适配器
        saveFileAdapter = new SaveFileAdapter2(context) ;
        saveFileAdapter.setmListView(listView);
        listView.setAdapter(saveFileAdapter);
        // The two true flags pause image loading during touch scrolling and flinging, and scroll
        // events are still forwarded to the adapter.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,saveFileAdapter));

        createAndExcuteDao(saveFile);

    }

    protected void createAndExcuteDao(SaveFile savefile){
        // The listener and the package, version and id values are all set before first(), so the
        // first request carries them and its result is delivered.
        gameSaveDao = new GameSaveDao(GameSaveDao.DaoAPI.CategoryAPI,dataLayout,"http://api.savehelper.example/api/mzwsfv2/mzw_sf_game.php");
        gameSaveDao.setListener(new HttpListenerImp());
        saveFileAdapter.setOnScrollLoadMoreListener(new SimpleOnScrollLoadMoreListener<SaveFile>(gameSaveDao,saveFileAdapter));
        gameSaveDao.setPackageName(savefile.getPackagename());
        gameSaveDao.setVersionCode(String.valueOf(savefile.getVersionCode()));
        gameSaveDao.setId(savefile.getId());
        gameSaveDao.first();
    }


    protected  void release(){
    }

    /**
     * Receives DAO results; every callback that touches views first checks isAdded() and returns
     * if the fragment is detached.
     */
    protected class HttpListenerImp implements SimpleHttpListener<SaveFile>{

    @Override
    public void onPrepare() {
        if(!isAdded()){
            return;
        }
        loaddingTv.setText(R.string.mzw_init_loadding);
        // An empty adapter means the first page is loading, where the DataView's own loading pane
        // is shown, so the footer stays hidden; otherwise the footer shows the loading row for a
        // further page.
        if(saveFileAdapter.getCount()==0){
            footView.setVisibility(View.GONE);
        }else{
            footView.setVisibility(View.VISIBLE);
            itemLoadingView.setVisibility(View.VISIBLE);
            completeFootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompleting(int resultCode, List<SaveFile> object) {

    }

    @Override
    public void onError(int resultCode, Throwable datas, Object obj) {
        if(!isAdded()){
            return;
        }
        // With no items the footer is hidden. Once every item is loaded, for example 20 of 20, it
        // shows the complete text. If more remain, for example 20 of 50, it is hidden again.
        if(saveFileAdapter.getCount()==0){
            footView.setVisibility(View.GONE);
        }else if(saveFileAdapter.getCount()>=saveFileAdapter.getTotalCount()){
            footView.setVisibility(View.VISIBLE);
            itemLoadingView.setVisibility(View.GONE);
            completeFootView.setText(R.string.mzw_item_loading_complete);
            completeFootView.setVisibility(View.VISIBLE);
        }else{
            footView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onComplete(int resultCode, List<SaveFile> object) {
        if(!isAdded()){
            return;
        }
        listView.setVisibility(View.VISIBLE);
        saveFileAdapter.addAll(object);
        // The total comes from the DAO after each page, so the completeness checks use the
        // server's latest count.
        saveFileAdapter.setTotalCount(gameSaveDao.getTotalCount());
        // The complete text needs both everything loaded and more than 10 items: 8 of 8 hides the
        // footer, while 25 of 25 shows it.
        if(saveFileAdapter.getCount()>=saveFileAdapter.getTotalCount()&&saveFileAdapter.getCount()>10){
            footView.setVisibility(View.VISIBLE);
            itemLoadingView.setVisibility(View.GONE);

            completeFootView.setText(R.string.mzw_item_loading_complete);

            completeFootView.setVisibility(View.VISIBLE);
        }else{
            footView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel() {

    }


}
}
