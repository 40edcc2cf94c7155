/*
 * Animated show and hide for a LinearLayout. toggle notifies the listener first and flips the
 * flag. It then measures the content at the parent's width and animates the layout height between
 * 0 and that height. At the end it restores wrap_content and applies the final visibility through
 * setExpanded.
 */
package com.velrero.salahnearby.util.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children open and close: toggle animates its height between nothing and
 * its content's height.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {
    private static final int DURATION = 300;
    /**
     * Starts true, so the first toggle closes the layout.
     */
    private boolean expanded = true;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListener listener;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        if (listener != null) {
            if (expanded) {
                listener.onPreClose();
            } else {
                listener.onPreOpen();
            }
        }
        expanded = !expanded;
        // Made visible first so that a GONE layout can be measured and grow from 0 while opening.
        setVisibility(VISIBLE);
        // The width is capped at the parent's and the height is left unconstrained, so the
        // measured height is the full content height. This needs the layout to be attached to a
        // parent.
        measure(MeasureSpec.makeMeasureSpec(((ViewGroup) getParent()).getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        // Closing starts from the current on-screen height.
        ValueAnimator animator = expanded ? ValueAnimator.ofInt(0, getMeasuredHeight()) : ValueAnimator.ofInt(getHeight(), 0);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Wrap_content lets the content resize later. setExpanded then hides the view if
                // it ended closed.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setExpanded(expanded);
            }
        });
        animator.start();
    }
}
