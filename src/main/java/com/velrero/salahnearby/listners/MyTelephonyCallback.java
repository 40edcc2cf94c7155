/*
 * Telephony callback with an empty call-state handler, so subclasses override onCallStateChanged
 * to react to state changes.
 */
package com.velrero.salahnearby.listners;

import android.telephony.TelephonyCallback;

public abstract class MyTelephonyCallback extends TelephonyCallback
        implements TelephonyCallback.CallStateListener {
    @Override
    public void onCallStateChanged(int state) {
    }
}
