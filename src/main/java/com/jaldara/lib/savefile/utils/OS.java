/*
 * Runs shell commands through su and manages a private busybox binary for them. exec starts one su
 * process, writes each command as a line to its stdin, waits, and returns true only for exit code
 * 0. installBusybox unpacks the raw busybox resource into the app's data folder and marks it
 * executable. busyboxInstalled checks that copy and stores the result in shared preferences, which
 * chmodDir and chownDir read to pick between that copy and a busybox found on the PATH. Until
 * busyboxInstalled has run, they use plain busybox.
 */
package com.jaldara.lib.savefile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldara.lib.savefile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.ZipInputStream;

public class OS {

    public static boolean busyboxInstalled(Context context) {
        // A bare exit returns the status of the command before it, so this is true only when the
        // private busybox ran and exited with 0 under su.
        boolean busyboxInstalled = exec("/data/data/" + context.getPackageName() + "/busybox",
                "exit");
        SharedPreferences sp = context.getSharedPreferences(SaveFileConstants.SETTINGS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SaveFileConstants.PRE_BUSYBOXINSTALL, busyboxInstalled);
        // The flag is written even when false, so a failed check clears an earlier true value;
        // commit writes synchronously.
        editor.commit();

        return busyboxInstalled;
    }

    /**
     * 根据busyboxInstalled记录的busybox安装状态决定用哪种busybox执行chmod
     */
    public static boolean chmodDir(String path, String mode, Context context) {
        SharedPreferences sp = context.getSharedPreferences(SaveFileConstants.SETTINGS_NAME,
                Context.MODE_PRIVATE);
        // If no check has been stored yet, this defaults to false and uses the busybox found on
        // the PATH.
        boolean installed = sp.getBoolean(SaveFileConstants.PRE_BUSYBOXINSTALL, false);
        String command = "busybox";
        if (installed) {
            command = "/data/data/" + context.getPackageName() + "/busybox";
        }
        // Example: mode 755 on /data/x runs: busybox chmod -R '755' '/data/x'. Only the mode and
        // path are quoted.
        return exec(command + " chmod -R " + shellQuote(mode) + " " + shellQuote(path), "exit");
    }

    /**
     * Gives the folder and everything in it to the user id uid, modes unchanged; the same busybox
     * choice as chmodDir.
     */
    public static boolean chownDir(String path, int uid, Context context) {
        SharedPreferences sp = context.getSharedPreferences(SaveFileConstants.SETTINGS_NAME,
                Context.MODE_PRIVATE);
        String command = sp.getBoolean(SaveFileConstants.PRE_BUSYBOXINSTALL, false)
                ? "/data/data/" + context.getPackageName() + "/busybox" : "busybox";
        // uid is an int, so it is inserted without quoting.
        return exec(command + " chown -R " + uid + " " + shellQuote(path), "exit");
    }

    /**
     * Wraps the argument in single quotes and turns each ' into '\'' so the shell reads it
     * literally; e.g. it's becomes 'it'\''s', and null becomes 'null'.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public static boolean installBusybox(Context context) {
        boolean result = false;
        OutputStream os = null;
        ZipInputStream zis = null;
        try {
            String filename = "/data/data/" + context.getPackageName() + "/busybox";
            InputStream is = context.getResources().openRawResource(R.raw.busybox);
            os = new FileOutputStream(filename);
            zis = new ZipInputStream(is);
            // Only the first zip entry is copied; any later entries are ignored.
            zis.getNextEntry();
            byte[] buff = new byte[1024];
            int len;
            while ((len = zis.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            // FileOutputStream is unbuffered, so the bytes are already in the file when chmod
            // runs, even though os is closed later.
            result = exec("chmod 755 " + filename, "exit");
        } catch (Throwable e) {
            // Any failure, such as a missing resource or write error, leaves result false.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zis != null) {
                try {
                    // Closing zis also closes the raw resource stream it wraps.
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Only checks whether su exists at two fixed paths, not whether it can be run.
     */
    public static boolean isRooted() {
        boolean result = false;
        try {
            File su1 = new File("/system/bin/su");
            File su2 = new File("/system/xbin/su");
            if (su1.exists() || su2.exists()) {
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean exec(String... commands) {
        boolean status = false;
        Process process = null;
        PrintStream ps = null;
        try {
            // Each call starts a new su process, which blocks until root is granted or refused.
            process = Runtime.getRuntime().exec("su");
            ps = new PrintStream(process.getOutputStream());
            if (commands != null) {
                for (String cmd : commands) {
                    ps.println(cmd);
                }
                // Flushing hands the lines to the shell before waitFor; stdin stays open until
                // after waitFor, so the last command must end the shell, which is why callers pass
                // "exit".
                ps.flush();
            }
            // This blocks the calling thread until the shell exits; any non-zero code, including a
            // refused su, gives false.
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                status = true;
            }
        } catch (Throwable e) {
            // Exceptions are printed and result in false instead of being thrown.
            e.printStackTrace();
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception err) {
                }
            }
            if (process != null) {
                try {
                    // destroy runs after the process has ended or failed, freeing its resources;
                    // errors here are ignored.
                    process.destroy();
                } catch (Exception err) {
                }
            }
        }
        return status;
    }

}
