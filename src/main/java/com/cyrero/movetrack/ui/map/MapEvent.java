/*
 * Carries an action string and an untyped payload posted on the app's event bus.
 */
package com.cyrero.movetrack.ui.map;

public class MapEvent {
    final Object payload;
    final String action;
    
    public MapEvent(Object payload, String action) {
        this.payload = payload;
        this.action = action;
    }
}
