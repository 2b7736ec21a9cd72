// Stand-in for the com.rabbit.gbd engine, which can't be had.
// The frame's delta scaled by GameClock's time scale.
package com.rabbit.gbd.utils;

public final class FrameTimer {
	public static float getDelta() {
		return FrameClock.getDelta() * GameClock.timeScale;
	}

	public static float getDeltaTime() {
		return getDelta();
	}
}
