package com.jaldara.gamehelper.installer;

/**
 * What the install dialog is showing.
 */
public enum DialogContentType {
    /**
     * Compared as enum constants; renaming one changes name() for any code that reads it.
     */
    singleInstallContent, batckInstallContent, singleDeleteContent, deleteContent, batchDeleteContent,
    installedContent, aotuInstallContent, singleunInstall, batchunInstall, setContent
}
