/*
 * Contract for building a fresh Configuration for a backup from a SaveFile and the Android
 * Context.
 */
package com.jaldara.lib.savefile.creator;

import android.content.Context;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * 为一次新的备份生成配置
 */
public interface ConfigurationCreator {

    Configuration create(Context context, SaveFile saveFile);
}
