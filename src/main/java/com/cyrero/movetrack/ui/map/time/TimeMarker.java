/*
 * Declares an empty marker interface; implementing it adds no methods.
 */
package com.cyrero.movetrack.ui.map.time;

public interface TimeMarker {
}
