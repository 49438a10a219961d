package com.galtenor.kxqp.photo_selector.model;

import java.util.ArrayList;

/**
 * A folder of the album: its name, its images and the image shown as its cover.
 */
public class ImageFolder {
    public String name;
    public ArrayList<ImageItem> images = new ArrayList<>();
    public ImageItem cover;
}
