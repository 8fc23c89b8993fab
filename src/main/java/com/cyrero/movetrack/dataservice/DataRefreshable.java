package com.cyrero.movetrack.dataservice;

/**
 * Lets a caller ask whether changes are queued and write them out.
 */
public interface DataRefreshable {
	public boolean hasPendingUpdates();

	public void flushPendingUpdates();
}
