/*
 * Stand-in for the ad service's request (com.google.ads), which can't be had here.
 */
package com.google.ads;

/** An ad request; a() would set its options, and the stand-in's request has none. */
public final class ai {
	public final void a() {
	}
}
