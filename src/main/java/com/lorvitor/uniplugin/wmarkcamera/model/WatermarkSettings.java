/*
 * Plain holder whose fields start at 0; WatermarkUtils.getSettings fills them from shared
 * preferences, defaulting to 16, 14 and 12, and setSettings writes them back.
 */
package com.lorvitor.uniplugin.wmarkcamera.model;

/**
 * 水印文字大小配置，单位 sp
 */
public class WatermarkSettings {
    private int titleTextSize;
    private int contentTextSize;
    private int bottomTextSize;

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public int getContentTextSize() {
        return contentTextSize;
    }

    public void setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    public int getBottomTextSize() {
        return bottomTextSize;
    }

    public void setBottomTextSize(int bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
    }
}
