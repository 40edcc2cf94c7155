package com.velrero.salahnearby.util.expandablelayout;

import android.animation.TimeInterpolator;

/**
 * A layout whose content opens and closes.
 */
public interface ExpandableLayout {
    void toggle();

    void setExpanded(boolean expanded);

    void setInterpolator(TimeInterpolator interpolator);

    void setListener(ExpandableLayoutListener listener);
}
