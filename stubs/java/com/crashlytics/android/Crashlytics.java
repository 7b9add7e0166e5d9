/*
 * Stand-in for Crashlytics, a vendor's crash-reporting cloud that cannot be reached here: the kit
 * handed to Fabric.with. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
