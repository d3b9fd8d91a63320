/*
 * Maps an SD card root and an item to the path the item is saved at.
 */
package com.jaldara.lib.manager.creator;

import com.jaldara.lib.datainterface.domain.Downloadable;

/**
 * 文件保存路径生成器
 */
public interface SavePathCreator {

	String getSavePath(String sdcardRoot, Downloadable item);
}
