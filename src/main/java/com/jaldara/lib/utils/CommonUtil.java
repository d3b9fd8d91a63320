/*
 * Android helpers for starting activities, choosing a storage root, handling the soft keyboard and
 * showing text. Each works from the Context or Activity passed in and holds no state of its own.
 * Both startActivity overloads build their Intent through newIntent, so the task-flag rule lives
 * in one place. The keyboard helpers act on whichever view currently has focus.
 */
package com.jaldara.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Locale;

public class CommonUtil {

    /**
     * Languages the app can use; the config value "change_language" is an index into it, 0 meaning
     * the system language.
     */
    public static final Locale[] LANGUAGE_CATEGORY = { Locale.getDefault(), Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE, Locale.ENGLISH };

    public static void startActivity(Context context, Class<?> clazz) {
        context.startActivity(newIntent(context, clazz));
    }

    public static void startActivity(Context context, Class<?> clazz, String key, Parcelable value) {
        Intent intent = newIntent(context, clazz);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // The platform refuses to start an activity from an application or service context without
        // FLAG_ACTIVITY_NEW_TASK; an Activity can start it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Root of the app's folders: the external storage when it is mounted, else the app's own files
     * folder.
     */
    public static String getBasePath(Context context) {
        // The state is read on every call, so the returned root can change if storage is mounted
        // or removed between calls.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static void hideSoftInputFromActivity(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (focus != null) {
            getInputManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            // SHOW_IMPLICIT marks this as a non-explicit request, which the input method may
            // decline.
            getInputManager(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static InputMethodManager getInputManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows text, or the fallback string when text is empty.
     */
    public static void setText(TextView view, String text, int emptyRes) {
        // TextUtils.isEmpty counts both null and "" as empty, so a null text also shows the
        // fallback.
        if (TextUtils.isEmpty(text)) {
            // The int overload treats emptyRes as a string resource id, not as a number to print.
            view.setText(emptyRes);
        } else {
            view.setText(text);
        }
    }
}
