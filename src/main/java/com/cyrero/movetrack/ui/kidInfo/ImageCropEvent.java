/*
 * getEventName and getAction return the same inherited value, the constructor's eventName.
 */
package com.cyrero.movetrack.ui.kidInfo;

/**
 * Tells the screen that holds the crop view to crop now. It is a ValueWrapper, so
 * AddKidInfoFragment receives it too.
 */
public class ImageCropEvent extends ValueWrapper {

    public ImageCropEvent(String eventName) {
        super(eventName);
    }

    public String getEventName() {
        return value;
    }

    public String getAction() {
        return value;
    }
}
