/*
 * Mutable static settings for ID card recognition, shared process-wide.
 */
package com.telnero.idcard.utils;

/**
 * 身份证识别配置
 */
public class IdcardConfig {
    public static String licenseId = "";
    public static boolean isImportCrop = false;
}
