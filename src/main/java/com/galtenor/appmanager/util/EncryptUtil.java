package com.galtenor.appmanager.util;

public class EncryptUtil {
}
