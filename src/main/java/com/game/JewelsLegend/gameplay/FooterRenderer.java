/*
 * Draws sprite 13 at (160, 490) on layer 6 on each call.
 */
package com.game.JewelsLegend.gameplay;

import com.rabbit.gbd.GameContext;

/** Draws the footer sprite. */
public final class FooterRenderer {

	public static void drawFooter() {
		GameContext.graphics.draw(13, 160, 490, 6);
	}
}
