/*
 * Initializes the global Universal Image Loader with its default configuration, using a private
 * instance as a flag so that only the first call does the work.
 */
package com.evdevel.beeboxcourier.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {

    private static ImageLoaderUtil instance = null;

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtil();
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
            ImageLoader.getInstance().init(config);
        }
    }

    private ImageLoaderUtil() {

    }
}
