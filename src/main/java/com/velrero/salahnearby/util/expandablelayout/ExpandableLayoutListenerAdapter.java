package com.velrero.salahnearby.util.expandablelayout;

/**
 * An ExpandableLayoutListener whose methods do nothing; override the ones needed.
 */
public class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {
    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }
}
