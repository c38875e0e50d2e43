/*
 * Plain holder for the three watermark text lines; any of them may stay null.
 */
package com.lorvitor.uniplugin.wmarkcamera.model;

/**
 * 水印文字内容
 */
public class WatermarkContent {
    private String title;
    private String content;
    private String bottom;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
