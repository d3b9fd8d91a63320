package com.jaldara.gamehelper.installer.adapter;

/**
 * install: installed packages, uninstall: packages not installed, discharge: installed games to
 * uninstall.
 */
public enum ListEnum {
    install, uninstall, discharge
}
