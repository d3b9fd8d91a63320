/*
 * Wraps a ShareMsg's text in a plain-text ACTION_SEND intent and starts the system chooser under
 * the message's title. The single shared instance holds no state.
 */
package com.jaldara.lib.utils.share.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares text through the system's share chooser.
 */
public class SystemShare {

    private static final SystemShare instance = new SystemShare();

    public static SystemShare getInstance() {
        return instance;
    }

    public void share(Context context, ShareMsg msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg.text);
        Intent chooser = Intent.createChooser(intent, msg.title);
        // Android throws when a non-Activity context such as an application or service starts an
        // activity without FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Immutable; share reads its fields directly, text as EXTRA_TEXT and title as the chooser
     * heading.
     */
    public static class ShareMsg {

        private final String text;

        private final String title;

        public ShareMsg(String text, String title) {
            this.text = text;
            this.title = title;
        }
    }
}
