/*
 * Base for save file list fragments backed by a LocalSaveFileController instead of a network DAO.
 * initView inflates a default layout, which subclasses may replace. initData binds the local list
 * views, registers pane ids on the DataView and creates the adapter. It then asks the subclass for
 * a controller, starts it and finally calls otherOperate. Getters expose the views, adapter and
 * controller to other classes.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.fragment.AbstractFragment;
import com.jaldara.libs.controller.LocalSaveFileController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

public abstract class BaseNotLevelFragment extends AbstractFragment {
    protected LocalSaveFileController controller;
    protected DataView dataLayout;
    protected SaveFileAdapter2 mAdapter;
    protected TextView titleTag;
    protected ListView listView;
    protected TextView  emptyView;

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.frag_savefile_style, null);
    }

    public SaveFileAdapter2 getmAdapter() {
        return mAdapter;
    }

    public DataView getDataLayout() {
        return dataLayout;
    }

    public TextView getTitleTag() {
        return titleTag;
    }

    @Override
    protected void release() {

    }

    public LocalSaveFileController getController() {
        return controller;
    }

    @Override
    protected void initData() {
        titleTag = (TextView) view.findViewById(com.jaldara.libs.dao.R.id.mzw_index_selected_text);
        dataLayout = (DataView) view.findViewById(R.id.mzw_data_view_local);
        // Any layout a subclass inflates must contain these "_local" ids, or the casts and calls
        // below fail.
        listView = (ListView) view.findViewById(R.id.mzw_data_content_local);
        emptyView = (TextView) view.findViewById(R.id.mzw_data_empty_local);
        dataLayout.setLoadingid(R.id.mzw_data_loading_local);
        dataLayout.setEmptyid(R.id.mzw_data_empty_local);
        dataLayout.setDataId(R.id.mzw_data_content_local);
        mAdapter = new SaveFileAdapter2(context);
        // The controller gets the DataView, so it can switch between the loading, empty and
        // content panes itself.
        controller = createController(dataLayout, getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true,mAdapter));
        // 触发控制器
        if (controller != null) {
            controller.excute();
        }
        // Runs after mAdapter exists and the controller has started, so subclasses configure the
        // adapter here.
        otherOperate();

    }

    /**
     * Both hooks are package-private, so only subclasses in this package can implement them.
     */
    abstract LocalSaveFileController createController(DataView dataLayout, Context context);

    abstract void otherOperate();
}
