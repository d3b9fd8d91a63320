/*
 * Demo screen whose patch action rebuilds an APK from an installed app and a patch file on
 * external storage.
 */
package com.jaldara.updateapp.demo;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.jaldara.updateapp.PatchClient;
import com.jaldara.updateapp.R;

import java.io.File;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }


    public void patch(View view) {
        // The work runs on a new thread so file reading and patching stay off the UI thread.
        new Thread() {

            public void run() {
                try {
                    // Throws NameNotFoundException when the fixed package is not installed; it is
                    // caught below and only printed.
                    ApplicationInfo appinfo = getPackageManager().getApplicationInfo("com.pixonic.robinson", 0);
                    String apkPath = appinfo.sourceDir;
                    String pathe = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    File file = new File(pathe + "1138-1144-diff.patch");
                    System.out.println(pathe);
                    if (file.exists()) {
                        System.out.println("11111");
                        file = new File(pathe + "1138-1144-diff.patch");
                        System.out.println(file.exists());
                    }
                    // Arguments are the installed APK path, the output APK path and the patch
                    // path, the last two under the external storage root.
                    PatchClient.applyPatch(apkPath, pathe + "1144.apk", pathe + "1138-1144-diff.patch");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}
