package com.obbedex.services.activity;

/** The coupon pages' name for ResourceHelper's lookup. */
public class ResourceUtil {

    public static int getResourceId(String type, String name) { return ResourceHelper.getResId(type, name); }
}
