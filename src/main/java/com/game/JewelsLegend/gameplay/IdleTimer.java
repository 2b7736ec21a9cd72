package com.game.JewelsLegend.gameplay;

import com.game.JewelsLegend.data.SaveData;

/** Switches to scene 13 once, 30 minutes after start(). */
public final class IdleTimer {

	private static long beginTime;
	private static boolean prompted;

	public static void start() {
		beginTime = System.currentTimeMillis();
		prompted = false;
	}

	public static boolean checkIdle() {
		boolean promptNow = false;
		// Fires at most once per start() and never once rated. Minutes are whole, so it triggers
		// on the first check at 30 or more full minutes.
		if (!prompted && SaveData.rateChoice != 1) {
			long mins = (System.currentTimeMillis() - beginTime) / 1000 / 60;
			if (mins >= 30) {
				prompted = true;
				GameUtils.setScene(13);
				promptNow = true;
			}
		}
		return promptNow;
	}
}
