/*
 * Stand-in for the ad service's request (com.google.ads), which can't be had here.
 */
package com.google.ads;

/** An ad request: it asks for nothing, and a() only marks it as set up. */
public final class ai {
	boolean prepared;

	public final void a() {
		prepared = true;
	}
}
