/*
 * Contract for packing a game's data into a save archive, reporting through the listener and
 * checking the controller for cancellation.
 */
package com.jaldara.lib.savefile.model;

import android.content.Context;

import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.options.ModelOptions;

/**
 * 存档编码器：把游戏数据打包成存档文件。实现类需要公开的无参构造（按类名反射创建）。
 */
public interface SaveFileEncoder {

    void encode(ModelOptions options, SaveFile saveFile, Context context, SaveFileEncodelistener dataListener,
            SaveFileController sc);
}
