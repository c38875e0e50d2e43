/*
 * Transparent overlay that outlines a green square where the user touched and gives that same spot
 * to the camera as its focus area before autofocus starts. The square is drawn only while the
 * rectangle exists, isFocusing is true and isTaking is false. disDrawTouchFocusRect and setTaking
 * redraw at once, while setFocusing waits for the next redraw.
 */
package com.lorvitor.uniplugin.wmarkcamera.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;

/**
 * 预览上层：draws the touch-focus rectangle while focusing. While a photo is being taken no
 * rectangle is drawn.
 */
public class OverCameraView extends View {
    private final Paint paint = new Paint();
    private Rect touchFocusRect;
    private boolean isFocusing;
    private boolean isTaking;

    public OverCameraView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.GREEN);
    }

    /**
     * Focuses the camera on the area around (x, y) of this view and draws it; the callback hears
     * when focusing ends.
     */
    public void setTouchFocusRect(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        // The half side is a tenth of the width; on a 1080-pixel view, a touch at (540, 960) gives
        // 432..648 by 852..1068.
        int half = getWidth() / 10;
        touchFocusRect = new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        isFocusing = true;
        invalidate();
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The view-size check also keeps toArea from dividing by zero, and autofocus starts
            // even when no area is set.
            if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // camera areas run from -1000 to 1000 across the view
                Rect area = new Rect(toArea(touchFocusRect.left, getWidth()), toArea(touchFocusRect.top, getHeight()),
                        toArea(touchFocusRect.right, getWidth()), toArea(touchFocusRect.bottom, getHeight()));
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
                camera.setParameters(parameters);
            }
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a pixel linearly to -1000..1000 and clamps the square's overhang; with size 1080, 432
     * gives 864000/1080 - 1000 = -200.
     */
    private static int toArea(int position, int size) {
        return Math.max(-1000, Math.min(1000, position * 2000 / size - 1000));
    }

    public void setFocusing(boolean focusing) {
        isFocusing = focusing;
    }

    public void disDrawTouchFocusRect() {
        touchFocusRect = null;
        invalidate();
    }

    public void setTaking(boolean taking) {
        isTaking = taking;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFocusing && !isTaking && touchFocusRect != null) {
            canvas.drawRect(touchFocusRect, paint);
        }
    }
}
