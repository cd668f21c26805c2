package com.app.beautycam.ui.pro_baner;

import android.os.Handler;
import android.os.HandlerThread;

import com.app.beautycam.BaseApplication;
import com.app.beautycam.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts banner images into the image loader's disk cache ahead of time, so a banner is shown only
 * once its images are there. All caching runs in order on one worker thread.
 */
public class ProImagesCacher {

    private final BaseApplication application;
    private Handler handler;

    public ProImagesCacher(BaseApplication application) {
        this.application = application;
    }

    /**
     * The worker's handler, started on first use. A runnable posted here runs after every caching
     * job queued before it.
     */
    public synchronized Handler getHandlerLazy() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ProImagesCacher");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * Queues the download of every image not cached yet. A failed image is only printed; the
     * next call tries it again.
     */
    public void cacheImages(List<String> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        final List<String> urls = new ArrayList<>(images);
        getHandlerLazy().post(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    if (!isCached(url)) {
                        cache(url);
                    }
                }
            }
        });
    }

    /**
     * True when every image of the list is in the disk cache; false for a null list.
     */
    public boolean isAlImagesCached(List<String> images) {
        if (images == null) {
            return false;
        }
        for (String url : images) {
            if (!isCached(url)) {
                return false;
            }
        }
        return true;
    }

    private boolean isCached(String url) {
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists();
    }

    private void cache(String url) {
        InputStream in = null;
        try {
            in = new BaseImageDownloader(application).getStream(url, null);
            ImageLoader.getInstance().getDiskCache().save(url, in, null);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(in);
        }
    }
}
