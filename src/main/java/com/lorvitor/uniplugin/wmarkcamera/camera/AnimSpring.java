package com.lorvitor.uniplugin.wmarkcamera.camera;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 按钮的弹簧旋转动画
 */
public class AnimSpring {
    private final View view;

    private AnimSpring(View view) {
        this.view = view;
    }

    public static AnimSpring getInstance(View view) {
        return new AnimSpring(view);
    }

    /**
     * Turns the view by degrees within duration milliseconds, overshooting a little at the end.
     */
    public void startRotateAnim(long duration, float degrees) {
        view.setRotation(0);
        view.animate().rotation(degrees).setDuration(duration).setInterpolator(new OvershootInterpolator()).start();
    }
}
