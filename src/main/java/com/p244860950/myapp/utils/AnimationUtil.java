package com.p244860950.myapp.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the answer-card panel and the hint bar of the question screens: each moves
 * a view by its own height, out of or into its place, in 300 ms.
 */
public class AnimationUtil {

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(300);
        return a;
    }

    /** From its place down out of sight (hiding a bottom panel). */
    public static Animation moveToViewBottom() {
        return slide(0f, 1f);
    }

    /** From below up into its place (showing a bottom panel). */
    public static Animation moveToViewLocation() {
        return slide(1f, 0f);
    }

    /** From its place up out of sight (hiding a top bar). */
    public static Animation moveToViewTop() {
        return slide(0f, -1f);
    }

    /** From above down into its place (showing a top bar). */
    public static Animation moveToViewTopLocation() {
        return slide(-1f, 0f);
    }
}
