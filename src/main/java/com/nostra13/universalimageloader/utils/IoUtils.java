/*
 * Static helpers: stream copying and quiet closing, plus icon helpers. convertDrawable is what
 * ImageUtil's downloader uses to turn an installed app's icon into PNG bytes.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image loader's stream helpers (this class takes the place of the library's own, so it keeps
 * copyStream and closeSilently) and the app's icon helpers.
 */
public final class IoUtils {
    private static final int BUFFER_SIZE = 32 * 1024;

    private IoUtils() {
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[BUFFER_SIZE];
        int count;
        // Reads up to 32 KB per pass until the end of the stream. Neither stream is closed or
        // flushed here.
        while ((count = is.read(bytes, 0, BUFFER_SIZE)) != -1) {
            os.write(bytes, 0, count);
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /** The icon of a package file that is not installed. */
    public static Drawable getAPKIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getPackageArchiveInfo(apkPath, 0).applicationInfo;
        // Pointing both source paths at the archive lets loadIcon read resources from the
        // uninstalled file.
        info.sourceDir = apkPath;
        info.publicSourceDir = apkPath;
        return info.loadIcon(pm);
    }

    /** The drawable as PNG bytes. */
    public static byte[] convertDrawable(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is compressed directly. Any other drawable is first drawn
        // onto a new ARGB canvas.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size report -1, which createBitmap would reject, so
            // Math.max turns them into a 1×1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
