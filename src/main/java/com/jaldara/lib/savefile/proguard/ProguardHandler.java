/*
 * One-method contract that maps a given name to a replacement name.
 */
package com.jaldara.lib.savefile.proguard;

/**
 * 给打包中的临时文件起名，使未完成的存档不以正式名称出现
 */
public interface ProguardHandler {

    String proguard(String name);
}
