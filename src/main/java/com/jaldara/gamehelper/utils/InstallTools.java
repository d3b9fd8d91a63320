package com.jaldara.gamehelper.utils;

import android.content.Context;

import com.kkinstaller.helper.R;

public class InstallTools {

    /**
     * Text for an install result code: 1001 package missing, 1002 APK check failed, 1003 data check
     * failed, 1004 CPU, 1007 no SD card, 1008 screen density, 1009 no room, 1011 system version,
     * 1012 manifest missing, 1013 mount failed, 1014 signature differs; any other code is an
     * unknown error.
     */
    public static String getErrorString(Context context, Integer code) {
        int res;
        // A null code throws on unboxing. Codes inside the range that have no case (1005, 1006 and
        // 1010) get the unknown-error text.
        switch (code.intValue()) {
        case 1001:
            res = R.string.mzw_install_new_not_found;
            break;
        case 1002:
            res = R.string.mzw_install_new_apk_crc_error;
            break;
        case 1003:
            res = R.string.mzw_install_new_data_crc_error;
            break;
        case 1004:
            res = R.string.mzw_install_new_cpu_error;
            break;
        case 1007:
            res = R.string.mzw_install_new_sdcard_notfound;
            break;
        case 1008:
            res = R.string.mzw_install_new_density_error;
            break;
        case 1009:
            res = R.string.mzw_install_new_sdcard_not_enough;
            break;
        case 1011:
            res = R.string.mzw_install_new_sysversion_error;
            break;
        case 1012:
            res = R.string.mzw_installer_manifestnofound;
            break;
        case 1013:
            res = R.string.mzw_install_mount_fail;
            break;
        case 1014:
            res = R.string.mzw_install_signature_fail;
            break;
        // Negative, zero and future codes also land here.
        default:
            res = R.string.mzw_install_new_other_error;
            break;
        }
        return context.getString(res);
    }
}
