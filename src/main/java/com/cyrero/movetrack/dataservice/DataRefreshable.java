package com.cyrero.movetrack.dataservice;

/**
 * Tells a caller how its request ended: onSuccess when it succeeded, onFailure when it did not.
 * The result of onFailure is not read.
 */
public interface DataRefreshable {
	public boolean onFailure();

	public void onSuccess();
}
