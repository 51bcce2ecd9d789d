/*
 * Static wrappers that hand a URL and a view to the ImageLoader singleton, with one placeholder
 * shared by loading, an empty address and failure.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads an image address into a view through Universal Image Loader, which MainApplication sets
 * up, using its memory and disk caches.
 */
public class ImageLoader2 {

    public static void displayImage(String url, ImageView view) {
        displayImage(url, view, 0);
    }

    /**
     * defaultImage (0 for none) shows while loading and when there is no image.
     */
    public static void displayImage(String url, ImageView view, int defaultImage) {
        // The options are built on each call; the same placeholder covers all three states, and
        // loaded images are kept in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Loading runs asynchronously, and the view is filled when the image is ready.
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
