/*
 * Holds the process-wide singleton and a list of live activities that BaseActivity fills and
 * empties. It also does the one-time setup of the OkGo HTTP client and the Universal Image Loader.
 * getInstance returns null until onCreate has reached its last step. Both finish methods walk the
 * list and call finish on each non-null entry without removing it.
 */
package com.evsatix.healthmonitor.patriarch.base;

import android.app.Activity;
import android.app.Application;

import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MainApplication extends Application {
    private static MainApplication instance;
    /**
     * Kept in add order; adding the same activity twice stores it twice, and remove drops only the
     * first match.
     */
    private List<Activity> activities = new ArrayList<>();

    public static MainApplication getInstance() {
        return instance;
    }


    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    /**
     * Finishes the activity as well as dropping it from the list; a null argument is ignored.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            this.activities.remove(activity);
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OkGo.init(this);
        try {
            // Any exception here is only printed, so start-up continues. The connect, read and
            // write timeouts are each 60000 ms, that is 60 s.
            OkGo.getInstance().debug("OkGo").setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER).setConnectTimeout(60000L).setReadTimeOut(60000L).setWriteTimeOut(60000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        File cacheDir = StorageUtils.getCacheDirectory(this);
        // The memory cache is an LRU cache of 2097152 bytes (2 MiB). The disk cache is 52428800
        // bytes (50 MiB) with at most 100 files, kept in the app cache directory. Image decoding
        // is bounded by 480x800 and uses 3 loader threads.
        ImageLoaderConfiguration config = (new ImageLoaderConfiguration.Builder(this)).memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(4).memoryCache(new LruMemoryCache(2097152)).memoryCacheSize(2097152).memoryCacheSizePercentage(13).diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(52428800).diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
        // Assigned last, so code that calls getInstance during the setup above would get null.
        instance = this;
    }

    //关闭程序下所有的activity
    public void finishAllActivities() {
        for (Activity activity : this.activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void finishAllActivitiesNow() {
        for (Activity activity : this.activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
