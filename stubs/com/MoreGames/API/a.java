/*
 * Stand-in for the MoreGames cross-promotion service (com.MoreGames.API), which can't be had here.
 */
package com.MoreGames.API;

/** Told of each menu press; the service would count them for its promotions. */
public final class a {
	static int presses;

	public static void b() {
		presses++;
	}
}
