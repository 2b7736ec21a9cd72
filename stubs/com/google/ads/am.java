/*
 * Stand-in for the ad service's listener (com.google.ads), which can't be had here.
 */
package com.google.ads;

/** Told once a banner's ad is ready. */
public interface am {
	void a();
}
