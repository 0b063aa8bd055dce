/*
 * Stand-in for the licensing library's Policy (com.google.android.vending.licensing): what a
 * LicenseChecker is built with. The stand-in checker never consults it.
 */
package com.google.android.vending.licensing;

public interface Policy {
	/** The reason the stand-in checker gives to dontAllow. */
	int NOT_LICENSED = 1;
}
