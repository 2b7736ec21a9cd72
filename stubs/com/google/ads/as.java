/*
 * Stand-in for the ad service's banner sizes (com.google.ads), which can't be had here.
 */
package com.google.ads;

/** A banner size in dp. */
public final class as {
	/** The standard banner. */
	public static final as a = new as(320, 48);

	final int width;
	final int height;

	private as(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
