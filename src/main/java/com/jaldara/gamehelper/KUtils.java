/*
 * Static helpers and shared static state used across the app. The helpers check whether an app
 * labelled KKGamer is installed, keep one lazily made Handler, and read the status bar height.
 * They also make the status bar translucent and tinted on API level BUILD or higher, colour part
 * of a string red, and rewrite ad social text that contains a web domain. Fields such as
 * isExitsKKGamerPakage and videoimageIndex are plain mutable statics that any caller can read or
 * change.
 */
package com.jaldara.gamehelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.kkinstaller.helper.R;

import java.util.List;

public class KUtils {
    public static final String email = "contact@mail.example";
    public static final long delay = 450;//延迟时间
    public static int[] starimage = new int[]{R.drawable.star_5, R.drawable.star_4};// 星级图片
    public static int videoimageIndex = 0;
    private static Handler handler;
    /**
     * Compared with Build.VERSION.SDK_INT; API 19 is the level that added FLAG_TRANSLUCENT_STATUS.
     */
    public static int BUILD = 19;
    public static boolean isExitsKKGamerPakage=false;
   /**
    * Scans the label of each installed package and needs an exact, case-sensitive match on
    * "KKGamer". It sets the flag true at the first match and returns early; otherwise it sets the
    * flag to false.
    */
   public static void isExitspakagename(Context ct){

       List<PackageInfo> pInfo = ct.getPackageManager().getInstalledPackages(0);

       for (PackageInfo pi : pInfo) {
           if( pi.applicationInfo.loadLabel(ct.getPackageManager()).toString().equals("KKGamer")){
               isExitsKKGamerPakage=true;
               return;

           }

       }
       isExitsKKGamerPakage=false;
   }
    /**
     * Lazy and unsynchronised; new Handler() binds to the Looper of the thread that first calls
     * this, so the first call must come from a thread that has a Looper.
     */
    public static Handler getHandler(){
        if(handler==null){
            handler=new Handler();
        }
        return handler;
    }
    public static int getStatusBarHeight(Context ct) {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimen, so the result then stays 0
        // pixels.
        int resourceId = ct.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ct.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * On API 19 or higher an Activity gets a translucent status bar, and both system bars are
     * tinted main_blue. The layout is then hidden below API 19, and also on API 21 or higher when
     * ct is IndexActivity. Examples: API 18 gives no tint and the layout gone; API 19 with any
     * Activity gives tint and the layout shown; API 23 with IndexActivity gives tint and the
     * layout gone.
     */
    public static void initialTOP(Context ct,LinearLayout layout) {

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= BUILD) {

            if (ct instanceof Activity) {
                setTranslucentStatus(true, ct);
                SystemBarTintManager tintManager = new SystemBarTintManager(
                        (Activity) ct);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setTintColor(ct.getResources().getColor(
                        R.color.main_blue));
            }
         }



        if (apiVersion < BUILD || (apiVersion >= 21 && ct instanceof IndexActivity)) {

            layout.setVisibility(View.GONE);
        }

    }
    /**
     * Same tinting as the two-argument version, without hiding any layout.
     */
    public static void initialTOP(Context ct) {

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= BUILD) {

            if (ct instanceof Activity) {
                setTranslucentStatus(true, ct);
                SystemBarTintManager tintManager = new SystemBarTintManager(
                        (Activity) ct);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setTintColor(ct.getResources().getColor(
                        R.color.main_blue));
            }
        }
    }

    /**
     * ct must be an Activity or the cast throws ClassCastException. on ORs the flag into the
     * window flags and off clears it with AND NOT, and setAttributes applies the change.
     */
    @TargetApi(19)
    public static void setTranslucentStatus(boolean on, Context ct) {
        Window win = ((Activity) ct).getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();

        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 将字符串中的指定部分标为红色
     */
    public static SpannableStringBuilder change_textColor(String all_text, String main_text) {
        // Only the first occurrence is coloured, and the span end is exclusive. Example: all_text
        // "abcde" with main_text "cd" gives start 2 and end 4. An empty main_text makes a
        // zero-length span at 0, and a null main_text throws from contains.
        SpannableStringBuilder style = new SpannableStringBuilder(all_text);
        if (all_text.contains(main_text)) {
            int text_start = all_text.indexOf(main_text);
            final int foreground_color = 0xFFFF0000;//the forground color of the text will be red
            ForegroundColorSpan fore_colored_span = new ForegroundColorSpan(foreground_color);
            style.setSpan(fore_colored_span, text_start, (main_text.length() + text_start), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }
    /**
     * Null becomes a single space; text that looks like it holds a domain is replaced by a fixed
     * promotional line; anything else is returned unchanged.
     */
    public static String isShowFaceAdSocialText(String text){

        if(text==null){
            text=" ";
        }else{
            if(isHaveFaceAdCom(text)){
                text="FREE | Over 1 million people interested ";

            }

        }
         return text;
    }
    /**
     * Returns true for null, or when the lowercased text contains .com, .net, .edu or .org.
     * Example: "Visit Example.COM" lowercases to contain ".com", so it returns true.
     */
    public static boolean isHaveFaceAdCom(String text){
        boolean result=true;
        if(text!=null){
           String lowtext=text.toLowerCase();
            if(lowtext.contains(".com")||lowtext.contains(".net")||lowtext.contains(".edu")||lowtext.contains(".org")) {

            }else{
                result=false;
            }
        }
        return result;
    }
}
