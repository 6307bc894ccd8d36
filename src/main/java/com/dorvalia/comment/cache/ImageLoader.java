/*
 * Loads an image URL into an ImageView using a pool of three threads. The placeholder shows at
 * once. A worker then reads the file from the disk cache, downloading it there first if it is
 * missing, and posts the decoded bitmap back to the main thread. The view's tag holds the last URL
 * requested, and any result whose URL no longer matches the tag is dropped, so only the newest
 * request for a view can set its image. A failed download or decode leaves the placeholder
 * showing. The single instance keeps only the application context.
 */
package com.dorvalia.comment.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.dorvalia.comment.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the web into ImageViews, keeping each download in the DiskCache. The placeholder
 * (may be null) shows until the image arrives or when it cannot be had; avatars are drawn as circles.
 */
public class ImageLoader {
    /**
     * Created lazily under the class lock in getInstance; with() and every later call return this
     * same instance, whatever context they pass.
     */
    private static ImageLoader instance;

    private final DiskCache diskCache;
    /**
     * At most three fetches run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        diskCache = new DiskCache(this.context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    /**
     * Behaves exactly like load, as loadImage does.
     */
    public void displayImage(String url, ImageView imageView, Integer placeholderResId, boolean avatar) {
        load(url, imageView, placeholderResId, avatar);
    }

    public void loadImage(String url, ImageView imageView, Integer placeholderResId, boolean avatar) {
        load(url, imageView, placeholderResId, avatar);
    }

    public void load(final String url, final ImageView imageView, Integer placeholderResId, final boolean avatar) {
        if (placeholderResId != null) {
            imageView.setImageResource(placeholderResId);
        } else {
            imageView.setImageDrawable(null);
        }
        // The view remembers the last url asked for, so a recycled row never gets an older image.
        imageView.setTag(url);
        // A null or empty url shows only the placeholder. The tag was already set to that url, so
        // any earlier request still running for this view is turned away when it finishes.
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread, so it cannot race with a newer load
                        // call, which also sets the tag on the main thread.
                        if (!url.equals(imageView.getTag())) {
                            return;
                        }
                        if (avatar) {
                            // Avatars are drawn as circular drawables here, at display time; the
                            // cached file keeps the full image.
                            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            round.setCircular(true);
                            imageView.setImageDrawable(round);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        File file = diskCache.getFile(url);
        // A cached file is decoded without touching the network. This method never checks the
        // file's age, so it does not fetch a changed image at the same URL again.
        if (!file.exists()) {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
                // Bytes go to a .part file, which is renamed to the cache name only after the
                // whole stream is read. A download cut short therefore never leaves a file that
                // the exists check above would accept.
                File part = new File(file.getPath() + ".part");
                out = new FileOutputStream(part);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                part.renameTo(file);
            } catch (Exception e) {
                // Any failure, including the 10-second connect or read timeout, an HTTP error
                // status or an I/O error, is logged and returns null, so the view keeps its
                // placeholder.
                Logger.logError("ImageLoader", "load " + url + " failed: " + e);
                return null;
            } finally {
                // These closes matter only when an exception skipped the explicit closes above;
                // closing a stream a second time does nothing.
                closeQuietly(out);
                closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // decodeFile returns null for a file it cannot decode, and load treats that the same as a
        // failed download.
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
