/*
 * Callbacks of one restore: the loaded config, byte progress, then completion, cancellation or an
 * error code.
 */
package com.jaldara.lib.savefile.model;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * 解包监听
 */
public interface SaveFileDecodelistener {

    void onError(int errorCode);

    void onUnpacking(long current, long total);

    void onCancel();

    void onDecodeComplete(SaveFile sf);

    void onLoadConfig(Configuration cn);
}
