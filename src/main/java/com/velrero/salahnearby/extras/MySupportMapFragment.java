/*
 * Builds a map fragment whose created view is the inflated map placed inside a TouchableWrapper,
 * so the wrapper surrounds the map in the layout. getView hands back the inner map view rather
 * than the wrapper.
 */
package com.velrero.salahnearby.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.velrero.salahnearby.dialogsAndValidations.L;

/**
 * MapView with touch events
 */
public class MySupportMapFragment extends SupportMapFragment {
    public View mOriginalContentView;
    public TouchableWrapper mTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The map view is kept so that getView can return it instead of the wrapper.
        mOriginalContentView = super.onCreateView(inflater, parent,
                savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        L.setEvent(requireContext(), getClass().getSimpleName());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }
}
