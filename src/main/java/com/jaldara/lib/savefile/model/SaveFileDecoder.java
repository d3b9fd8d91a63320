/*
 * Contract for restoring a save archive into the game's storage. Results go through the listener,
 * and cancel and error state go through the controller. loadConfig reads an archive's
 * configuration by itself.
 */
package com.jaldara.lib.savefile.model;

import android.content.Context;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.options.ModelOptions;

/**
 * 存档解码器：把存档文件恢复到游戏。实现类需要公开的无参构造（按类名反射创建）。
 */
public interface SaveFileDecoder {

    void decode(ModelOptions options, SaveFile saveFile, Context context, SaveFileDecodelistener dataListener,
            SaveFileController sc);

    /** 读取存档的配置；读不出时返回 null */
    Configuration loadConfig(ModelOptions options, String path);
}
