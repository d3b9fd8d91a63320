/*
 * Wraps the shared ImageLoader singleton. setImageLoad initialises it at most once, and getBitmap
 * does so lazily when no loader is passed. Both the default options and getCustomizeOption use one
 * fade-in displayer, which records every view it animates so that clearAllAnimation can stop them
 * under the set's lock. A private downloader subclass serves the custom addresses.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's image loading on the image loader: http(s) images, "package://<package name>" for an
 * installed app's icon and "gsv://<absolute path>" for a cached save-file icon. Loaded images
 * fade in; clearAllAnimation stops the fades still running.
 */
public class ImageUtil {
    private static final String PACKAGE = "package://";
    private static final String GSV = "gsv://";

    /**
     * Weak keys let views that are gone drop out on their own. The set is not thread-safe by
     * itself, so every access is made under synchronized(animated).
     */
    private static final Set<ImageView> animated = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());

    /**
     * Fades over 300 ms. The override only records the view before the library's own display runs.
     */
    private static final FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(300) {
        @Override
        public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
            synchronized (animated) {
                animated.add(imageView);
            }
            return super.display(bitmap, imageView, loadedFrom);
        }
    };

    /** Sets the shared loader up once, with config or, when null, the app's own. */
    public static synchronized ImageLoader setImageLoad(Context context, ImageLoaderConfiguration config) {
        ImageLoader loader = ImageLoader.getInstance();
        // Once the loader is initialised, a later call with a different config is ignored.
        if (!loader.isInited()) {
            if (config == null) {
                // The downloader and configuration hold the application context, not a possibly
                // short-lived screen passed in by the caller.
                Context app = context.getApplicationContext();
                config = new ImageLoaderConfiguration.Builder(app)
                        .imageDownloader(new Downloader(app))
                        .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory()
                                .cacheOnDisc().displayer(displayer).build())
                        .build();
            }
            loader.init(config);
        }
        return loader;
    }

    /** Options that show the drawable while loading and for an empty address. */
    public static DisplayImageOptions getCustomizeOption(int drawable) {
        return new DisplayImageOptions.Builder().showStubImage(drawable).showImageForEmptyUri(drawable)
                .cacheInMemory().cacheOnDisc().displayer(displayer).build();
    }

    public static void getBitmap(String uri, ImageView imageView) {
        getBitmap(uri, imageView, null, null, -1, null);
    }

    /**
     * Shows the image in imageView. failRes (when above 0) is shown if loading fails; a null
     * loader means the shared one.
     */
    public static void getBitmap(String uri, ImageView imageView, ImageLoadingListener listener,
            DisplayImageOptions options, int failRes, ImageLoader loader) {
        if (loader == null) {
            loader = setImageLoad(imageView.getContext(), null);
        }
        // A failRes of 0 or below, such as the -1 from the two-argument overload, leaves options
        // as given; when they are null, the loader's default options apply.
        if (failRes > 0) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            if (options != null) {
                // Copying first keeps the caller's settings and only adds the failure image, and
                // the caller's options object is not modified.
                builder.cloneFrom(options);
            }
            options = builder.showImageOnFail(failRes).build();
        }
        loader.displayImage(uri, imageView, options, listener);
    }

    public static void clearAllAnimation() {
        synchronized (animated) {
            for (ImageView view : animated) {
                view.clearAnimation();
            }
            animated.clear();
        }
    }

    private static class Downloader extends BaseImageDownloader {
        Downloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String uri, Object extra) throws IOException {
            if (uri.startsWith(PACKAGE)) {
                try {
                    return new ByteArrayInputStream(IoUtils.convertDrawable(
                            context.getPackageManager().getApplicationIcon(uri.substring(PACKAGE.length()))));
                } catch (PackageManager.NameNotFoundException e) {
                    throw new FileNotFoundException(uri);
                }
            }
            if (uri.startsWith(GSV)) {
                return new FileInputStream(uri.substring(GSV.length()));
            }
            // Any other scheme falls back to the library's own handling.
            return super.getStreamFromOtherSource(uri, extra);
        }
    }
}
