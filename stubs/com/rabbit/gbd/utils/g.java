// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Starts the frame clock.
package com.rabbit.gbd.utils;

public final class g {
	public static void a() {
		FrameClock.start();
	}
}
