/*
 * Stand-in for a policy of the licensing library (com.google.android.vending.licensing), for the
 * screens that build a LicenseChecker: it holds nothing, since the stand-in checker always refuses.
 */
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
