package com.jaldara.gamehelper.installer.bean;

/**
 * Scan bean of the installed-games scan; the rows come one by one through onScanedOne.
 */
public class GameInfoInstallBean {
}
