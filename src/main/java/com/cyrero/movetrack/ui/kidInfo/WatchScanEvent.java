package com.cyrero.movetrack.ui.kidInfo;

/**
 * Scan and IMEI state of the add-kid wizard. It is a TaggedValue, so AddWatchFragment receives it
 * too.
 */
public class WatchScanEvent extends TaggedValue {
    public final Object payload;
    public final String action;

    public WatchScanEvent(Object payload, String action) {
        super(payload, action);
        this.payload = payload;
        this.action = action;
    }
}
