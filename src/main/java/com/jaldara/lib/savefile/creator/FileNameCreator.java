/*
 * Contract for naming a save's archive relative to the save directory.
 */
package com.jaldara.lib.savefile.creator;

import com.jaldara.lib.savefile.domain.SaveFile;

/**
 * 存档文件名生成：返回相对保存目录的路径
 */
public interface FileNameCreator {

    String createFileName(SaveFile saveFile);
}
