/*
 * Stand-in for the MoreGames cross-promotion service (com.MoreGames.API), which can't be had here.
 */
package com.MoreGames.API;

/** Told of each menu press, which the service would count for its promotions; the stand-in counts none. */
public final class a {
	public static void b() {
	}
}
