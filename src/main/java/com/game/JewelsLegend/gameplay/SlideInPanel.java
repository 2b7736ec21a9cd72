/*
 * Slides two buttons in from opposite sides. reset sets the offset to -200, and each update moves
 * it up to 16 scaled units toward 0. Both buttons become clickable only once the offset reaches 0.
 */
package com.game.JewelsLegend.gameplay;

import com.rabbit.gbd.GameContext;

/** Animates the two-button slide-in panel. */
public final class SlideInPanel {

	private static boolean finished;
	private static int offsetX;
	private static int move;

	public static void reset() {
		offsetX = -200;
		move = 0;
		finished = false;
	}

	public static void update() {
		GameContext.graphics.draw(423, 160, 146, 4);
		offsetX += (int) GameUtils.clampStep(offsetX, 0, GameUtils.scaleInt(16));
		if (offsetX == 0) {
			finished = true;
		}
		BlinkRenderer.drawButton(103, 383, 385, 160 + offsetX, 255, 6, finished);
		BlinkRenderer.drawButton(6, 384, 385, 160 - offsetX, 322, 6, finished);
	}
}
