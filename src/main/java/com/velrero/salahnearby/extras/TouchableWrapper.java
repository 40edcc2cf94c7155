package com.velrero.salahnearby.extras;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells the screen hosting it, when that screen implements
 * UpdateMapAfterUserInteraction, that the user has lifted the finger off the map.
 */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInteraction {
        void onUpdateMapAfterUserInteraction();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getContext() instanceof UpdateMapAfterUserInteraction) {
            ((UpdateMapAfterUserInteraction) getContext()).onUpdateMapAfterUserInteraction();
        }
        return handled;
    }
}
