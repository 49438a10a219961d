package com.galtenor.appmanager.util;

public class LogUtil {
}
