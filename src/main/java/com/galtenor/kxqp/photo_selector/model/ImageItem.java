package com.galtenor.kxqp.photo_selector.model;

import android.net.Uri;

/**
 * One image of the album: its file path and, when known, its content uri.
 */
public class ImageItem {
    public String path;
    public Uri uri;

    public ImageItem(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }
}
