/*
 * Stand-in for the licensing library's LicenseChecker (com.google.android.vending.licensing) and
 * the licence server behind it, which cannot be had here. It always refuses: every checkAccess is
 * answered with dontAllow(Policy.NOT_LICENSED) from a background thread, never with allow,
 * whatever the policy and key.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		new Thread(new Refusal(callback), "LicenseChecker").start();
	}

	/** Nothing is bound or kept open, so nothing is released. */
	public void onDestroy() {
	}

	private static final class Refusal implements Runnable {
		final LicenseCheckerCallback callback;

		Refusal(LicenseCheckerCallback callback) {
			this.callback = callback;
		}

		public void run() {
			callback.dontAllow(Policy.NOT_LICENSED);
		}
	}
}
