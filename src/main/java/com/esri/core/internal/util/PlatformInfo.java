/*
 * Chooses, once at class load, the native loader and version string from the JVM name: Dalvik gets
 * the Android ones, and any other or missing name gets the Java SE ones.
 */
package com.esri.core.internal.util;

import unnamed.AndroidNativeLoader;
import unnamed.JavaSeNativeLoader;

public final class PlatformInfo {
    
    public static String version = "ArcGIS.JavaSE.10.1.1"; 
    
    private static NativeLoader loader;
    
    static {
        String javaVmName = System.getProperty("java.vm.name");
        if ((javaVmName != null) && javaVmName.equalsIgnoreCase("Dalvik")) {
            version = "ArcGIS.Android.10.1.1";
            loader = new AndroidNativeLoader();
        } else {
            loader = new JavaSeNativeLoader();
        }
    }
    
    public static final synchronized NativeLoader getLoader() {
        return loader;
    }
    
}
