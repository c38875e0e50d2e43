/*
 * Listener with one method, called with the list of written file paths.
 */
package com.lorvitor.uniplugin.wmarkcamera.callback;

import java.util.List;

/**
 * 批量加水印完成回调，参数为保存后的图片路径
 */
public interface AddWatermarkCallback {
    void onResult(List<String> filePathList);
}
