// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Pauses (b) and resumes (c) the frame clock.
package com.rabbit.gbd.utils;

public final class h {
	public static void b() {
		FrameClock.pause();
	}

	/** The time spent paused does not count as one huge frame. */
	public static void c() {
		FrameClock.resume();
	}
}
