package com.velrero.salahnearby.util.expandablelayout;

/**
 * Told just before an ExpandableLayout opens or closes.
 */
public interface ExpandableLayoutListener {
    void onPreOpen();

    void onPreClose();
}
