/*
 * Sends uninstall progress to one AsyncUninstallListener as message codes through a Handler. The
 * root path runs "pm uninstall" on a pool thread and maps its exit code. The other path registers
 * a one-shot package-removed receiver and then opens the system delete screen. The one-argument
 * excute chooses between them through isRooted.
 */
package com.jaldara.lib.installer.uninstall.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jaldara.lib.utils.CmdUtils;
import com.jaldara.lib.utils.RootUtils;
import com.jaldara.lib.utils.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Uninstalls a package: with root silently through "pm uninstall", otherwise through the system
 * uninstaller, whose end is the package-removed broadcast. START comes at once, within excute;
 * the other listener calls come on the thread that created this object.
 */
public class UninstallImpl {

    protected static final int START = 1;
    protected static final int COMPLETE = 2;
    protected static final int ERROR = 3;

    protected Context context;
    private AsyncUninstallListener listener;
    /**
     * Created with the no-argument Handler constructor, so the constructing thread must have a
     * Looper.
     */
    private Handler handler = new UninstalHandler();

    public UninstallImpl(Context context) {
        this.context = context;
    }

    public void setListener(AsyncUninstallListener listener) {
        this.listener = listener;
    }

    public void excute(String packageName) {
        excute(packageName, isRooted());
    }

    public void excute(final String packageName, boolean root) {
        if (root) {
            // An arg1 of 1 marks a silent uninstall and is read back as isSilent.
            wrap(START, 1, 0, packageName);
            ThreadPoolFactory.defaultInstance().execute(new Runnable() {
                public void run() {
                    List<String> cmd = new ArrayList<String>();
                    cmd.add("pm uninstall " + packageName);
                    int code = CmdUtils.executeRoot(cmd);
                    if (code == 0) {
                        wrap(COMPLETE, 1, 0, packageName);
                    } else {
                        // A nonzero shell exit code is passed to onError as the error code.
                        wrap(ERROR, code, 0, packageName);
                    }
                }
            });
            return;
        }
        // The receiver is registered and removed on the application context, so it does not depend
        // on the calling component's lifetime.
        final Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED intents carry a package: URI, so the filter must name that scheme or it
        // matches none of them.
        filter.addDataScheme("package");
        BroadcastReceiver removed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Removals of other packages are ignored, and the receiver stays registered.
                if (packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    app.unregisterReceiver(this);
                    // An arg1 of 0 reports a non-silent uninstall.
                    wrap(COMPLETE, 0, 0, packageName);
                }
            }
        };
        app.registerReceiver(removed, filter);
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // START is sent only after the activity launch returns without throwing.
            wrap(START, 0, 0, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            // If the launch fails, the receiver is removed first and onError gets -1.
            app.unregisterReceiver(removed);
            wrap(ERROR, -1, 0, packageName);
        }
    }

    /**
     * Hands START at once and posts COMPLETE and ERROR (arg1: 1 silent / error code) to the listener.
     */
    protected void wrap(int what, int arg1, int arg2, Object obj) {
        if (what == START) {
            // dispatchMessage runs handleMessage on the calling thread at once, whereas
            // sendToTarget below queues the message for the handler's thread; any other what value
            // is dropped.
            handler.dispatchMessage(Message.obtain(handler, what, arg1, arg2, obj));
        } else if (what == COMPLETE || what == ERROR) {
            Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * The app's root check, as the uninstall dialog uses it.
     */
    public static boolean isRooted() {
        return RootUtils.haveRoot();
    }

    public class UninstalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // With no listener set, messages are discarded, and a later setListener does not
            // replay them.
            if (listener == null) {
                return;
            }
            String packageName = (String) msg.obj;
            switch (msg.what) {
            case START:
                listener.onStart(packageName, msg.arg1 == 1);
                break;
            case COMPLETE:
                listener.onComplete(packageName, msg.arg1 == 1);
                break;
            case ERROR:
                listener.onError(packageName, msg.arg1);
                break;
            }
        }
    }

    public interface AsyncUninstallListener {
        public void onStart(String packageName, boolean isSilent);

        public void onComplete(String packageName, boolean isSilent);

        public void onError(String packageName, int errorCode);
    }
}
