/*
 * Lists the save files that the signed-in user has uploaded, reusing AboutDetailFragment's list
 * setup with its own layout, a my-share dao and a login prompt. createAndExcuteDao looks up the
 * empty and login views, builds the dao, and registers a receiver for login and logout broadcasts.
 * Both that call and each broadcast go through updateContent, which either loads the user's list
 * or shows the login prompt. After each load, the upload count in the hosting
 * SaveFileManagerV2Activity is refreshed from the dao's total. onDestroy unregisters the receiver.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.listener.impl.SimpleOnScrollLoadMoreListener;
import com.jaldara.gamehelper.savefile.act.SaveFileManagerV2Activity;
import com.jaldara.gamehelper.savefile.adapter.PageEnum;
import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.accounts.userinfo.UserLoginActivity;
import com.jaldara.libs.dao.impl.GameSaveDao;

import java.util.List;

public class MyUploadSaveFileV2Fragment extends AboutDetailFragment {

    /**
     * 登录视图
     */
    View loginView;
    TextView emptyTv;
    ViewGroup loginGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_savefile_myshare_net;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void setData(SaveFile saveFile) {
        super.setData(saveFile);
        // The parent's setData runs first, and then the adapter is tagged as the my-upload page.
        saveFileAdapter.setmPageEnum(PageEnum.myUpLoad);
    }

    @Override
    public void createAndExcuteDao(SaveFile saveFile) {
        emptyTv = (TextView) view
                .findViewById(com.jaldara.libs.dao.R.id.mzw_data_empty);
        loginGroup = (ViewGroup) view
                .findViewById(R.id.mzw_share_login_group);
        // Opens UserLoginActivity. A login that sends the login-success broadcast comes back
        // through accountReceiver and reloads the list.
        View loginBtn = view.findViewById(R.id.mzw_share_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtil.startActivity(getActivity(),
                        UserLoginActivity.class);
            }
        });
        // Uses MyShareAPI with HttpListenerImp2, so every completed load also updates the upload
        // counter.
        gameSaveDao = new GameSaveDao(GameSaveDao.DaoAPI.MyShareAPI, dataLayout,
                "http://api.gamebox.example/api/sfv2/sf_myupload.php");
        gameSaveDao.setListener(new HttpListenerImp2());
        saveFileAdapter.setOnScrollLoadMoreListener(new SimpleOnScrollLoadMoreListener<SaveFile>(
                gameSaveDao, saveFileAdapter));

        // One receiver handles both actions. On either one it reruns updateContent, which reloads
        // the list for the current user or shows the login prompt.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldara.market.login.success");
        filter.addAction("com.jaldara.market.logout.success");
        context.registerReceiver(accountReceiver, filter);

        // Picks the first state now, based on whether an account is already stored.
        updateContent();
    }

    /**
     * 监听登出登入成功
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateContent();
        }
    };

    /**
     * With a stored user, it resets the empty view to plain text with no icon or click action. It
     * sets the user id on the dao before first(true), so the request is made for that id. Without
     * a user, only the login prompt is shown.
     */
    private void updateContent()
    {
        User user = MzwAccountManager.getInstance().loadUser(getActivity());
        if (user != null)
        {
            //更新数据

            hideLoginView();

            emptyTv.setText(R.string.mzw_upload_savefile_empty);
            emptyTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            emptyTv.setOnClickListener(null);

            gameSaveDao.setUserId(String.valueOf(user.getUserid()));
            gameSaveDao.first(true);
        } else
        {
            showLoginView();
        }
    }

    /**
     * 我的分享 没有登陆
     */
    private void showLoginView()
    {
        // Switches the data view to its error state, then hides the error view itself, so only the
        // login group shows where the list was.
        dataLayout.showErrorView();
        dataLayout.getErrorView().setVisibility(View.GONE);
        loginGroup.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏登录视图
     */
    private void hideLoginView()
    {
        loginGroup.setVisibility(View.GONE);
    }

    /**
     * After the parent listener handles the results, it writes the dao's total into the host's
     * upload label through the mzw_manager_net_v2_num format. The host must be a
     * SaveFileManagerV2Activity.
     */
    protected class HttpListenerImp2 extends HttpListenerImp {
        protected HttpListenerImp2() {
            super();
        }

        @Override
        public void onComplete(int resultCode, List<SaveFile> result) {
            super.onComplete(resultCode, result);

            ((SaveFileManagerV2Activity) getActivity()).getUploadTv()
                    .setText(
                            context.getString(R.string.mzw_manager_net_v2_num,
                                    gameSaveDao.getTotalCount()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in createAndExcuteDao.
        context.unregisterReceiver(accountReceiver);
    }
}
