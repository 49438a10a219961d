package com.galtenor.appmanager.util;

public class ImageLoaderUtil {
}
