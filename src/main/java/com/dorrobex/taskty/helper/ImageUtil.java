package com.dorrobex.taskty.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads a remote image into a view through Universal Image Loader, which the screens initialise
 * before they build their lists.
 */
public class ImageUtil {

    public static void displayImage(ImageView view, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
