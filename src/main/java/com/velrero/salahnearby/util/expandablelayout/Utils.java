/*
 * Turns an integer setting into a TimeInterpolator for the expandable layouts. Only code 0 selects
 * accelerate-decelerate easing; every other value, not just 8, gives linear.
 */
package com.velrero.salahnearby.util.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {
    public static final int ACCELERATE_DECELERATE_INTERPOLATOR = 0;
    public static final int LINEAR_INTERPOLATOR = 8;

    /**
     * ACCELERATE_DECELERATE_INTERPOLATOR (0), or LINEAR_INTERPOLATOR (8) for any other type.
     */
    public static TimeInterpolator createInterpolator(int type) {
        return type == ACCELERATE_DECELERATE_INTERPOLATOR ? new AccelerateDecelerateInterpolator() : new LinearInterpolator();
    }
}
