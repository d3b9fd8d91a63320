/*
 * The stages an install passes through; a ManagerBean starts at NULL.
 */
package com.jaldara.lib.manager;

/**
 * 安装状态
 */
public enum InstallStatus {
	NULL, WAIT, VERIFYING, UNPACKING, INSTALLINGAPK, ERROR
}
