/*
 * Wraps a SignalStrength and exposes only its level; the wrapped object must not be null, because
 * getLevel reads it directly.
 */
package com.garneto.axonlib.phone;

import android.telephony.SignalStrength;

/**
 * The 0-4 level of a mobile signal.
 */
public class CCSignalStrength {
    private final SignalStrength mSignalStrength;

    public CCSignalStrength(SignalStrength signalStrength) {
        mSignalStrength = signalStrength;
    }

    public int getLevel() {
        return mSignalStrength.getLevel();
    }
}
