// Stand-in for the com.rabbit.gbd engine, which can't be had.
// The game-time scale; it lasts one frame (the frame loop resets it to 1).
package com.rabbit.gbd.utils;

public final class GameClock {
	static float timeScale = 1f;

	public static void setTimeScale(float s) {
		timeScale = s;
	}

	/** Engine-internal: called by the frame loop before each frame. */
	public static void reset() {
		timeScale = 1f;
	}
}
