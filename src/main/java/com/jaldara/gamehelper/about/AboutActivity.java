/*
 * Shows an About screen whose fields marked @ViewInject are bound to layout views by
 * AnnotationViewParser in onCreate, then filled with the app version name and three title/url
 * rows. Clicks on the back views and the rows reach back and itemClick, which are named by the
 * annotations' clickMethod strings. The first row opens an email chooser with a prefilled message,
 * and the other two open the URL text shown on their own row in a viewing app. Session pause and
 * resume are passed on to the analytics agent.
 */
package com.jaldara.gamehelper.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.annotation.ViewInjectable;
import com.jaldara.lib.view.annotation.parser.impl.AnnotationViewParser;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们界面
 *
 */
public class AboutActivity extends Activity implements ViewInjectable {

    /**
     * The clickMethod string must match a method name on this class; back and itemClick below are
     * the targets, so renaming either one must be matched in these annotations.
     */
    @ViewInject(id = R.id.mzw_back, clickMethod = "back")
    private ImageView back;

    @ViewInject(id = R.id.mzw_back_layout, clickMethod = "back")
    private View backLayout;

    @ViewInject(id = R.id.mzw_topbar_title, textId = R.string.mzw_about)
    private TextView title;

    @ViewInject(id = R.id.mzw_about_appversion)
    private TextView appVersion;

    @ViewInject(id = R.id.mzw_about_list1, clickMethod = "itemClick")
    private View listItem1;

    @ViewInject(id = R.id.mzw_about_list2, clickMethod = "itemClick")
    private View listItem2;

    @ViewInject(id = R.id.mzw_about_list3, clickMethod = "itemClick")
    private View listItem3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The annotated ids belong to this layout, so it is set before the parser runs and before
        // any injected field is read.
        setContentView(R.layout.mzw_about);

        // 初始化注解
        new AnnotationViewParser().parse(this);

        // May be null when the package lookup fails, and is passed to the format string as it is.
        String appVersionName = AboutActivity.getAppVersionName(this);
        if (appVersion != null) {
            appVersion.setText(getString(R.string.mzw_about_appversion,
                    appVersionName));
        }

        // 设置列表
        if (listItem1 != null) {
            // Each row reuses one item layout, so the same child ids are looked up inside each
            // row; row 1 shows the email entry, while rows 2 and 3 show text whose string
            // resources itemClick later opens as URLs.
            TextView title = (TextView) listItem1
                    .findViewById(R.id.mzw_about_list_title);
            TextView url = (TextView) listItem1
                    .findViewById(R.id.mzw_about_list_url);
            if (title != null) {
                title.setText(R.string.mzw_about_list11);
            }
            if (url != null) {
                url.setText(R.string.mzw_about_list12);
            }
        }

        if (listItem2 != null) {
            TextView title = (TextView) listItem2
                    .findViewById(R.id.mzw_about_list_title);
            TextView url = (TextView) listItem2
                    .findViewById(R.id.mzw_about_list_url);
            if (title != null) {
                title.setText(R.string.mzw_about_list21);
            }
            if (url != null) {
                url.setText(R.string.mzw_about_list22);
            }
        }

        if (listItem3 != null) {
            TextView title = (TextView) listItem3
                    .findViewById(R.id.mzw_about_list_title);
            TextView url = (TextView) listItem3
                    .findViewById(R.id.mzw_about_list_url);
            if (title != null) {
                title.setText(R.string.mzw_about_list31);
            }
            if (url != null) {
                url.setText(R.string.mzw_about_list32);
            }
        }

        if (back != null) {
            back.setBackgroundResource(R.drawable.mzw_back_selector);
            // Clickable is set explicitly so the image receives presses for the back handler.
            back.setClickable(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle callback forwards to the analytics agent after the superclass call,
        // keeping pause and resume paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * These two ViewInjectable methods supply this activity as the context and findViewById as the
     * view lookup.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * 返回
     */
    protected void back(View view) {
        // Dispatching on the view id lets one method serve both annotated back views; any other id
        // falls through and does nothing.
        int id = view.getId();
        switch (id) {
            case R.id.mzw_back_layout:
                finish();
                break;
            case R.id.mzw_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * list item 点击
     */
    protected void itemClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.mzw_about_list1:
                // 邮件反馈
                try {
                    // The message/rfc822 type limits the chooser to apps that handle mail, and the
                    // recipient, subject and body are prefilled through the standard extras.
                    Intent email = new Intent(
                            android.content.Intent.ACTION_SEND);
                    email.setType("message/rfc822");
                    email.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{"support@app.example"});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.mzw_about_email_subject));
                    email.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.mzw_about_email_txt));
                    startActivity(Intent.createChooser(email,
                            "Select email application."));
                } catch (Throwable e) {
                    // Any failure is logged and then rethrown unchecked, so it leaves the click
                    // handler instead of being swallowed.
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                break;
            case R.id.mzw_about_list2:
                // The opened URL is the same string resource that onCreate set as this row's url
                // text, so the shown text and the target stay in step; row 3 follows the same
                // rule.
                gotoUrl(getResources().getString(R.string.mzw_about_list22));
                break;
            case R.id.mzw_about_list3:
                gotoUrl(getResources().getString(R.string.mzw_about_list32));
                break;

            default:
                break;
        }
    }

    /**
     * 打开网页
     */
    private void gotoUrl(String url) {
        // Builds a plain ACTION_VIEW intent; startActivity throws ActivityNotFoundException when
        // no app can handle the parsed URI, and nothing here catches it.
        Intent httphost = new Intent();
        httphost.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        httphost.setData(content_url);
        startActivity(httphost);
    }

    /**
     * 获取app版本信息
     */
    public static String getAppVersionName(Activity activity) {
        // Returns null if activity is null, if the app's own package cannot be found, or if the
        // package has no versionName, so callers must accept null.
        String versionName = null;

        if (activity != null) {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packInfo = null;
            try {
                packInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if(packInfo != null) {
                versionName = packInfo.versionName;
            }
        }

        return versionName;
    }
}
