package com.galtenor.appmanager.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images (app icons from "file://" paths, web images) into views through Universal-Image-Loader.
 * The loader is set up with its default configuration on the first display call.
 * width / height give the decode size (0 for the view's own size); defaultRes (0 for none) is shown
 * while loading, for an empty uri and on failure.
 */
public class ImageLoaderUtil {

    /** The shared loader, or null while no image has been displayed yet (it is not set up). */
    public static ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        return loader.isInited() ? loader : null;
    }

    public static void displayImage(Context context, String uri, ImageView imageView,
                                    ImageLoadingListener listener, int width, int height, int defaultRes) {
        display(context, uri, new ImageViewAware(imageView), listener, width, height, defaultRes, true);
    }

    /** As displayImage, into any ImageAware; cacheInMemory keeps the decoded bitmap in the memory cache. */
    public static void displayImageBg(Context context, String uri, ImageAware imageAware,
                                      ImageLoadingListener listener, int width, int height, int defaultRes,
                                      boolean cacheInMemory) {
        display(context, uri, imageAware, listener, width, height, defaultRes, cacheInMemory);
    }

    private static void display(Context context, String uri, ImageAware imageAware,
                                ImageLoadingListener listener, int width, int height, int defaultRes,
                                boolean cacheInMemory) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(uri != null && !uri.startsWith("file://"))
                .build();
        ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
        loader.displayImage(uri, imageAware, options, size, listener, null);
    }
}
