// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Measures the time between frames; the frame loop ticks it once per frame.
package com.rabbit.gbd.utils;

import android.os.SystemClock;

public final class FrameClock {
	private static float delta;
	private static long last;
	private static boolean fresh = true;
	private static boolean paused;

	/** Seconds the current frame covers. */
	public static float getDelta() {
		return delta;
	}

	/** The game clamps the delta each frame. */
	public static void setDelta(float d) {
		delta = d;
	}

	/** Engine-internal: called once per frame by the frame loop. */
	public static void tick() {
		long now = SystemClock.uptimeMillis();
		delta = fresh || paused ? 0f : (now - last) / 1000f;
		fresh = false;
		last = now;
	}

	static void start() {
		last = SystemClock.uptimeMillis();
		fresh = true;
		paused = false;
	}

	static void pause() {
		paused = true;
	}

	static void resume() {
		last = SystemClock.uptimeMillis();
		paused = false;
	}
}
