/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads http and file URLs into
 * image views off the main thread, with an optional memory and disk cache.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private final String diskCacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An unbounded map that never evicts, unlike the size-limited LRU memory cache of xUtils 2.
     */
    private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;
    private boolean paused;

    public BitmapUtils(Context context, String diskCacheDir) {
        this.diskCacheDir = diskCacheDir;
    }

    public void configThreadPoolSize(int size) {
        executor = Executors.newFixedThreadPool(size);
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public synchronized void pauseTasks() {
        paused = true;
    }

    public synchronized void resumeTasks() {
        paused = false;
        notifyAll();
    }

    public <T extends ImageView> void display(final T container, final String url,
            final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(url) : null;
        if (cached != null) {
            callBack.onLoadCompleted(container, url, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (config.getLoadingDrawable() != null) {
            container.setImageDrawable(config.getLoadingDrawable());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    waitWhilePaused();
                    File cacheFile = diskCacheDir == null ? null
                            : new File(diskCacheDir, Integer.toHexString(url.hashCode()));
                    byte[] bytes;
                    if (diskCacheEnabled && cacheFile != null && cacheFile.exists()) {
                        bytes = read(new FileInputStream(cacheFile));
                        from = BitmapLoadFrom.DISK_CACHE;
                    } else {
                        bytes = read(new URL(url).openStream());
                        if (diskCacheEnabled && cacheFile != null) {
                            cacheFile.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(cacheFile);
                            out.write(bytes);
                            out.close();
                        }
                    }
                    // Decodes at full size, ignoring the config's max size and bitmap config.
                    // xUtils 2 scales the image down to the max size.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            // Gets the loading drawable, since this stub's config has no
                            // load-failed drawable as xUtils 2's does.
                            callBack.onLoadFailed(container, url, config.getLoadingDrawable());
                            return;
                        }
                        if (memoryCacheEnabled) {
                            memoryCache.put(url, result);
                        }
                        callBack.onLoadCompleted(container, url, result, config, loadFrom);
                    }
                });
            }
        });
    }

    private synchronized void waitWhilePaused() throws InterruptedException {
        while (paused) {
            wait();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
