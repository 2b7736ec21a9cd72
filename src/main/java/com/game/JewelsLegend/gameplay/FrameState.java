/*
 * Holds static drag, animation and bonus-position values. reset restores their starting values,
 * and tick advances animTime by one on each call.
 */
package com.game.JewelsLegend.gameplay;

public final class FrameState {

	private static float dragX;
	private static float dragY;
	private static float animTime;
	private static float bonusShowY;
	private static float bonusMaxX;
	private static boolean flag;

	public static void reset() {
		dragX = 0.0f;
		dragY = 0.0f;
		animTime = 0.0f;
		bonusShowY = 290.0f;
		// Keeps the bonus limit 15 units above the bar, e.g. 490 gives 475.
		bonusMaxX = CountdownBar.bottomY() - 15.0f;
		flag = false;
	}

	public static void tick() {
		animTime += 1.0f;
	}
}
