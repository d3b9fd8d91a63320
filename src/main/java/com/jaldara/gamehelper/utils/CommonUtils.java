/*
 * Static helpers for a tabbed screen and for handing off to an external market app. Tab titles are
 * recoloured by index. initDivider sizes a thin stripe under the tabs and returns its width, which
 * then drives the sliding animation in changeTitleDivider. downloadGameByMzw checks whether the
 * market package is installed and recent enough. If it is not, updateMzwDialog offers a browser
 * download; otherwise a detail or search deep link is opened through forwordDetail or
 * forwordIntent. The remaining helpers open a URL in a browser or send a file to the system share
 * sheet.
 */
package com.jaldara.gamehelper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.config.Constants;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.SystemApiUtil;
import com.jaldara.lib.view.dialog.SimpleDialog;

import java.io.File;

/**
 * 公用工具类：标签页标题颜色、条纹动画，以及跳转市场、浏览器、分享
 */
public class CommonUtils
{

    /**
     * Colour cache shared by every call; -1 marks a colour not yet read from resources, so each is
     * normally looked up only on the first call.
     */
    private static int selected = -1;
    private static int normal = -1;

    /**
     * 设置标签页标题颜色，选中项使用高亮颜色
     * 
     * @param activity
     * @param txtIds
     * @param selectWhichView
     * @param views
     */
    public static void changeTitleColor(Activity activity, int[] txtIds,
            int selectWhichView, View... views)
    {
        if (selected == -1)
        {
            selected = activity.getResources().getColor(
                    R.color.mzw_rank_text_selected);
        }
        if (normal == -1)
        {
            normal = activity.getResources().getColor(
                    R.color.mzw_rank_text_normal);
        }

        // views and txtIds are matched by index, so txtIds needs at least views.length entries,
        // and each view must hold a TextView with the given id. A selectWhichView outside 0 to
        // views.length-1 leaves every title in the normal colour.
        for (int i = 0; i < views.length; i++)
        {
            if (i == selectWhichView)
            {
                ((TextView) views[i].findViewById(txtIds[i]))
                        .setTextColor(selected);
            }
            else
            {
                ((TextView) views[i].findViewById(txtIds[i]))
                        .setTextColor(normal);
            }
        }
    }

    /**
     * 按屏幕宽度和页数设置条纹的宽高，返回宽度
     * 
     * @param activity
     * @param pagercount
     * @param dipView
     * @return
     */
    public static int initDivider(Activity activity, int pagercount,
            TextView dipView)
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each page gets an equal share of the screen width in pixels: for example, 1080 px over 3
        // pages gives 360. Integer division drops any remainder, and a pagercount of 0 throws
        // ArithmeticException.
        int dividerWidth = dm.widthPixels / pagercount;
        float density = dm.density;
        // The cast requires dipView to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dipView
                .getLayoutParams();
        layoutParams.width = dividerWidth;
        // The stripe height is 2 dp converted to pixels; for example, density 3.0 gives 6 px.
        layoutParams.height = (int) (2 * density);
        dipView.setLayoutParams(layoutParams);
        // Callers pass this width back into changeTitleDivider as dividerWidth.
        return dividerWidth;
    }

    /**
     * 切换动画效果
     * 
     * @param dividerWidth
     * @param currIndex
     * @param position
     * @param iv
     * @param duration 动画时长（毫秒）
     */
    public static int changeTitleDivider(int dividerWidth, int currIndex,
            int position, TextView iv, int duration)
    {
        // The offsets are whole multiples of one page width, so the stripe for tab k sits k widths
        // from its start position.
        int one = dividerWidth;
        int two = dividerWidth * 2;
        int thrid = dividerWidth * 3;
        int fourth = dividerWidth * 4;
        Animation animation = null;

        // Each branch builds a horizontal slide from the old tab's offset (currIndex times the
        // width) to the new tab's offset (position times the width). With a width of 360, moving
        // from tab 1 to tab 3 slides from 360 to 1080. Only values 0 to 4 for both indices are
        // handled.
        switch (position)
        {
            case 0:
                if (currIndex == 1)
                {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                else if (currIndex == 3)
                {
                    animation = new TranslateAnimation(thrid, 0, 0, 0);
                }
                else if (currIndex == 4)
                {
                    animation = new TranslateAnimation(fourth, 0, 0, 0);
                }
                else if (currIndex == 0)
                {
                    // Selecting the current tab again still builds a zero-distance animation, so
                    // the stripe keeps its place.
                    animation = new TranslateAnimation(0, 0, 0, 0);
                }
                break;
            case 1:
                if (currIndex == 0)
                {
                    animation = new TranslateAnimation(0, one, 0, 0);
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
                else if (currIndex == 3)
                {
                    animation = new TranslateAnimation(thrid, one, 0, 0);
                }
                else if (currIndex == 4)
                {
                    animation = new TranslateAnimation(fourth, one, 0, 0);
                }
                else if (currIndex == 1)
                {
                    animation = new TranslateAnimation(one, one, 0, 0);
                }
                break;
            case 2:
                if (currIndex == 0)
                {
                    animation = new TranslateAnimation(0, two, 0, 0);
                }
                else if (currIndex == 1)
                {
                    animation = new TranslateAnimation(one, two, 0, 0);
                }
                else if (currIndex == 3)
                {
                    animation = new TranslateAnimation(thrid, two, 0, 0);
                }
                else if (currIndex == 4)
                {
                    animation = new TranslateAnimation(fourth, two, 0, 0);
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(two, two, 0, 0);
                }
                break;
            case 3:
                if (currIndex == 0)
                {
                    animation = new TranslateAnimation(0, thrid, 0, 0);
                }
                else if (currIndex == 1)
                {
                    animation = new TranslateAnimation(one, thrid, 0, 0);
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(two, thrid, 0, 0);
                }
                else if (currIndex == 4)
                {
                    animation = new TranslateAnimation(fourth, thrid, 0, 0);
                }
                else if (currIndex == 3)
                {
                    animation = new TranslateAnimation(thrid, thrid, 0, 0);
                }
                break;
            case 4:
                if (currIndex == 0)
                {
                    animation = new TranslateAnimation(0, fourth, 0, 0);
                }
                else if (currIndex == 1)
                {
                    animation = new TranslateAnimation(one, fourth, 0, 0);
                }
                else if (currIndex == 2)
                {
                    animation = new TranslateAnimation(two, fourth, 0, 0);
                }
                else if (currIndex == 3)
                {
                    animation = new TranslateAnimation(thrid, fourth, 0, 0);
                }
                else if (currIndex == 4)
                {
                    animation = new TranslateAnimation(fourth, fourth, 0, 0);
                }
                break;
            default:
                break;
        }
        // Fill-after keeps the stripe at the end offset once the animation finishes, because a
        // TranslateAnimation does not change the view's layout position.
        animation.setFillAfter(true);
        animation.setDuration(duration);
        // With a null view the animation is built but not run, and position is still returned.
        if (iv != null)
        {
            iv.startAnimation(animation);
        }
        // Returning position lets the caller store it as the next currIndex.
        return position;
    }

    /**
     * 跳转到市场进行下载
     * 
     * @param dialog
     * @param saveFile
     */
    public static void downloadGameByMzw(SimpleDialog dialog, SaveFile saveFile)
    {
        if (SystemApiUtil.isAppInstall(dialog.getContext().getPackageManager(),
                Constants.jaldara_package))
        {
            // Installed versions below 413 get the update prompt instead of a deep link.
            if (SystemApiUtil.versionCode(dialog.getContext()
                    .getPackageManager(), Constants.jaldara_package) < 413)
            {
                updateMzwDialog(dialog,
                        R.string.mzw_vending_title,
                        R.string.mzw_dialog_version_old,
                        R.string.mzw_dialog_version_update);
            }
            else
            {
                String gameAppId = saveFile.getGameAppId();
                String gameId = saveFile.getGameId();
                // Falls back to a package-name search when either id is missing or -1; a
                // non-numeric id throws NumberFormatException here.
                if (gameAppId == null
                        || gameId == null
                        || Integer.valueOf(gameId) == -1
                        || Integer.valueOf(gameAppId) == -1)
                {
                    forwordIntent(dialog.getContext(),
                            saveFile.getPackageName(),
                            saveFile.getVersionCode(),
                            saveFile.getVersionName());
                }
                else
                {
                    forwordDetail(dialog.getContext(), gameAppId, gameId);
                }
            }
        }
        else
        {
            // Without the market package installed, the dialog offers to download it.
            updateMzwDialog(dialog, R.string.mzw_vending_title,
                    R.string.mzw_dialog_uninstall, R.string.mzw_dialog_download);
        }
    }

    /**
     * Builds a detail deep link from appid and id, appended as given, plus a fixed fromid=3.
     * NEW_TASK lets a non-Activity context start it, and SINGLE_TOP with CLEAR_TOP reuse an
     * existing target activity rather than stacking a new one.
     */
    public static Intent initDetailIntent(String appid, String id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        StringBuilder sb = new StringBuilder();
        sb.append("mzw://detail?appid=").append(appid).append("&")
                .append("id=").append(id).append("&fromid=3");
        intent.setData(Uri.parse(sb.toString()));
        return intent;
    }

    /**
     * Same URI as initDetailIntent, but with no flags or category, so the caller's task rules
     * apply.
     */
    public static Intent initDetailIntent2(String appid, String id)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuilder sb = new StringBuilder();
        sb.append("mzw://detail?appid=").append(appid).append("&")
                .append("id=").append(id).append("&fromid=3");
        intent.setData(Uri.parse(sb.toString()));
        return intent;
    }

    /**
     * Builds a search deep link from the package name and version, with the same flags and
     * category as initDetailIntent; the values are inserted as given.
     */
    public static Intent initSearchIntent(String packageName, int versionCode,
            String versionName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        StringBuilder sb = new StringBuilder();
        sb.append("mzw://search?packagename=").append(packageName).append("&")
                .append("versioncode=").append(versionCode).append("&")
                .append("versionname=").append(versionName);
        intent.setData(Uri.parse(sb.toString()));
        return intent;
    }

    /**
     * Search link without flags or category, mirroring initDetailIntent2.
     */
    public static Intent initSearchIntent2(String packageName, int versionCode,
            String versionName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        StringBuilder sb = new StringBuilder();
        sb.append("mzw://search?packagename=").append(packageName).append("&")
                .append("versioncode=").append(versionCode).append("&")
                .append("versionname=").append(versionName);
        intent.setData(Uri.parse(sb.toString()));
        return intent;
    }

    public static void forwordDetail(Context context, String appid, String id)
    {
        // If the market app is running it is killed first, then the thread sleeps 500 ms before
        // the deep link is sent. An interrupt only prints the stack trace, and the launch still
        // goes ahead.
        boolean isRunning = SystemApiUtil.isRunningTask(context,
                Constants.jaldara_package);
        if (isRunning)
        {
            SystemApiUtil.killApp(Constants.jaldara_package);
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // The sleep blocks the calling thread, so a caller on the main thread pauses for it.
        Intent intent = initDetailIntent(appid, id);
        context.startActivity(intent);
    }

    /**
     * 没有appid的情况下，按包名和版本搜索
     * 
     * @param context
     * @param packageName
     * @param versionCode
     * @param versionName
     */
    public static void forwordIntent(Context context, String packageName,
            int versionCode, String versionName)
    {
        // Same kill-and-wait step as forwordDetail, followed by a search link instead of a detail
        // link.
        boolean isRunning = SystemApiUtil.isRunningTask(context,
                Constants.jaldara_package);
        if (isRunning)
        {
            SystemApiUtil.killApp(Constants.jaldara_package);
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        Intent intent = initSearchIntent(packageName, versionCode, versionName);
        context.startActivity(intent);
    }

    /**
     * 跳转到浏览器打开链接
     * 
     * @param context
     * @param url
     */
    public static void forwordBrowserIntent(Context context, String url)
    {

        // 创建Intent并指定Action：ACTION_VIEW
        Intent intent = new Intent();
        // NEW_TASK is required when context is not an Activity; without it, startActivity throws
        // on such contexts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 创建Intent的要处理的数据：URI实例
        Uri content_url = Uri.parse(url);
        // No handler check is made, so a URL that no app can open makes startActivity throw
        // ActivityNotFoundException.
        intent.setData(content_url);
        // 启动Activity组件
        context.startActivity(intent);
    }

    /**
     * 文件分享操作，分享文件路径
     * 
     * @param context
     * @param filePath
     */
    public static void startSystemShareIntent(Context context, String filePath)
    {
        try
        {
            // The path is wrapped as a file URI in EXTRA_STREAM with a wildcard MIME type, so any
            // receiver of ACTION_SEND can be offered it.
            File f = new File(filePath);
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.setType("*/*");
            it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            context.startActivity(it);
        }
        catch (Exception e)
        {
            // Any failure, including having no app to receive the share, is printed and otherwise
            // ignored.
            e.printStackTrace();
        }
    }

    /**
     * 弹出下载市场对话框
     * 
     * @param dialog
     * @param title
     * @param conetent
     * @param rightBtn
     */
    public static void updateMzwDialog(final SimpleDialog dialog, int title,
            int conetent, int rightBtn)
    {
        // The caller's SimpleDialog is reused, with title and content given as string resource
        // ids.
        dialog.createOrUpdate(title, conetent);
        dialog.showButton1();
        // The right-hand button closes the dialog and opens the market's download page in a
        // browser through forwordBrowserIntent.
        dialog.setButton1(rightBtn, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                CommonUtils.forwordBrowserIntent(dialog.getContext(),
                        "https://market.example/apk/Market_SAVEFILE.apk");
            }
        });
        // The cancel button only closes the dialog.
        dialog.setButton2(R.string.mzw_dialog_cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
