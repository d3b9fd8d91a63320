/*
 * Holds the event names the app passes to its analytics calls. Each value is the name under which
 * the event is recorded, so changing a value changes which name later events are counted under.
 */
package com.jaldara.gamehelper.utils;

/**
 * Names of the analytics events the app sends.
 */
public class UmengEvents {

    /**
     * Cleaning actions: clearing a game's data and clearing package files.
     */
    public static final String EVENT_CLEAN_GAME_DATA = "clean_game_data";
    public static final String EVENT_CLEAN_PACK = "clean_pack";
    /**
     * Buttons in the per-item dialogs: delete, install and reinstall for installed or
     * not-installed packages, and uninstall.
     */
    public static final String EVENT_CLICK_DIALOG_DELETE_INSTALLED = "click_dialog_delete_installed";
    public static final String EVENT_CLICK_DIALOG_DELETE_NOTINSTALL = "click_dialog_delete_notinstall";
    public static final String EVENT_CLICK_DIALOG_INSTALL_NOTINSTALL = "click_dialog_install_notinstall";
    public static final String EVENT_CLICK_DIALOG_REINSTALL_INSTALLED = "click_dialog_reinstall_installed";
    public static final String EVENT_CLICK_DIALOG_UNINSTALL = "click_dialog_uninstall";
    /**
     * The game-install list's batch mode, with its install and uninstall actions, and its sort
     * menu by size or time.
     */
    public static final String EVENT_CLICK_GAMEINSTALL_BATCH = "click_gameinstall_batch";
    public static final String EVENT_CLICK_GAMEINSTALL_BATCH_INSTALL = "click_gameinstall_batch_install";
    public static final String EVENT_CLICK_GAMEINSTALL_BATCH_UNINSTALL = "click_gameinstall_batch_uninstall";
    public static final String EVENT_CLICK_GAMEINSTALL_SORT = "click_gameinstall_sort";
    public static final String EVENT_CLICK_GAMEINSTALL_SORT_SIZE = "click_gameinstall_sort_size";
    public static final String EVENT_CLICK_GAMEINSTALL_SORT_TIME = "click_gameinstall_sort_time";
    /**
     * Cancel buttons for batch and single installs, shown again for uninstalls further down, along
     * with the settings start button and the not-installed list button.
     */
    public static final String EVENT_CLICK_INSTALL_BATCH_CANCEL = "click_install_batch_cancel";
    public static final String EVENT_CLICK_INSTALL_SETTINGS_START = "click_install_settings_start";
    public static final String EVENT_CLICK_INSTALL_SINGLE_CANCEL = "click_install_single_cancel";
    public static final String EVENT_CLICK_LIST_BTN_NOTINSTALL = "click_list_btn_notinstall";
    public static final String EVENT_CLICK_UNINSTALL_BATCH_CANCEL = "click_uninstall_batch_cancel";
    public static final String EVENT_CLICK_UNINSTALL_SINGLE_CANCEL = "click_uninstall_single_cancel";
    /**
     * Sort choices on the uninstall list: by name, size or time.
     */
    public static final String EVENT_CLICK_UNINSTALL_SORT_NAME = "click_uninstall_sort_name";
    public static final String EVENT_CLICK_UNINSTALL_SORT_SIZE = "click_uninstall_sort_size";
    public static final String EVENT_CLICK_UNINSTALL_SORT_TIME = "click_uninstall_sort_time";
    /**
     * A numbered series of save-file events from 2 to 32; the names carry only a number, so what
     * each one marks is set where it is sent.
     */
    public static final String EVENT_SAVEFILE_2 = "savefile_2";
    public static final String EVENT_SAVEFILE_3 = "savefile_3";
    public static final String EVENT_SAVEFILE_4 = "savefile_4";
    public static final String EVENT_SAVEFILE_5 = "savefile_5";
    public static final String EVENT_SAVEFILE_6 = "savefile_6";
    public static final String EVENT_SAVEFILE_7 = "savefile_7";
    public static final String EVENT_SAVEFILE_8 = "savefile_8";
    public static final String EVENT_SAVEFILE_9 = "savefile_9";
    public static final String EVENT_SAVEFILE_10 = "savefile_10";
    public static final String EVENT_SAVEFILE_11 = "savefile_11";
    public static final String EVENT_SAVEFILE_12 = "savefile_12";
    public static final String EVENT_SAVEFILE_13 = "savefile_13";
    public static final String EVENT_SAVEFILE_14 = "savefile_14";
    public static final String EVENT_SAVEFILE_15 = "savefile_15";
    public static final String EVENT_SAVEFILE_16 = "savefile_16";
    public static final String EVENT_SAVEFILE_17 = "savefile_17";
    public static final String EVENT_SAVEFILE_18 = "savefile_18";
    public static final String EVENT_SAVEFILE_19 = "savefile_19";
    public static final String EVENT_SAVEFILE_20 = "savefile_20";
    public static final String EVENT_SAVEFILE_21 = "savefile_21";
    public static final String EVENT_SAVEFILE_22 = "savefile_22";
    public static final String EVENT_SAVEFILE_23 = "savefile_23";
    public static final String EVENT_SAVEFILE_24 = "savefile_24";
    public static final String EVENT_SAVEFILE_25 = "savefile_25";
    public static final String EVENT_SAVEFILE_26 = "savefile_26";
    public static final String EVENT_SAVEFILE_27 = "savefile_27";
    public static final String EVENT_SAVEFILE_28 = "savefile_28";
    public static final String EVENT_SAVEFILE_29 = "savefile_29";
    public static final String EVENT_SAVEFILE_30 = "savefile_30";
    public static final String EVENT_SAVEFILE_31 = "savefile_31";
    public static final String EVENT_SAVEFILE_32 = "savefile_32";
    /**
     * Settings switches: automatic install and the storage card option.
     */
    public static final String EVENT_SETTINGS_AUTO_INSTALL = "settings_auto_install";
    public static final String EVENT_SETTINGS_SD = "settings_sd";
}
