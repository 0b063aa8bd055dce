/*
 * Stand-in for the licensing library's LicenseCheckerCallback
 * (com.google.android.vending.licensing), which no registry serves: the three answers a licence
 * check can give.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
