/*
 * Mutable static settings for VIN recognition, shared process-wide.
 */
package com.telnero.utils;

/**
 * VIN识别配置
 */
public class VinConfig {
    public static String licenseId = "";
    public static boolean isImportCrop = false;
    public static boolean isImportScan = false;
}
