/*
 * Callbacks of one backup: config start, byte progress, then completion, cancellation or an error
 * code.
 */
package com.jaldara.lib.savefile.model;

import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * 打包监听
 */
public interface SaveFileEncodelistener {

    void onPacking(long current, long total);

    void onInitConfig();

    void onError(int errorCode);

    void onComplete(SaveFile sf);

    void onCancel();
}
