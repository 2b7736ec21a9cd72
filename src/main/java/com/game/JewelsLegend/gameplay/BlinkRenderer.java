/*
 * Drives a press flash for menu items through shared static state: drawButton draws a button and,
 * when the saved tap lands on its sprite, trigger records the item, queues sound 1 and starts a
 * 16-step timer. updateBlink counts the timer down by the frame scale and at zero hands the item
 * to hilightOpt.
 */
package com.game.JewelsLegend.gameplay;

import com.rabbit.gbd.GameContext;

/** Renders and updates the blink animation cycle counters. */
public final class BlinkRenderer {

	private static int blinkTick = 0;
	private static int blinkTimer = 0;
	private static int selected = 0;
	public static int hilightOpt = 0;

	public static void reset() {
		selected = -1;
		blinkTimer = 0;
		blinkTick = 0;
		hilightOpt = -1;
	}

	public static void trigger(int item) {
		// Taps while a blink is still running are ignored.
		if (blinkTimer == 0) {
			selected = item;
			SoundManager.queueSound(1);
			blinkTimer = 16;
		}
	}

	public static void drawBlinking(int item, int y) {
		GameContext.graphics.draw(-1, 6, y, 2);
		if ((selected == -1 || (selected == item)) && ((blinkTimer % 8) > 4)) {
			GameContext.graphics.draw(280, 6, y, 2);
		}
	}

	public static void drawButton(int item, int on, int push, int x, int y,
			int layer, boolean clickable) {
		GameContext.graphics.draw(on, x, y, layer);
		if ((selected == -1 || selected == item) && blinkTimer != 0
				&& ((blinkTimer % 8) > 4)) {
			GameContext.graphics.draw(push, x, y, layer + 1);
		}

		if (clickable
				&& GameUtils
						.isTapInside(((on != -1) ? on : push), x, y)) {
			trigger(item);
		}
	}

	public static void updateBlink() {
		if (blinkTimer != 0) {
			blinkTimer -= GameUtils.scaleInt(1);
			// With a frame scale above 1 the timer can drop below zero, so it is clamped to 0.
			if (blinkTimer <= 0) {
				blinkTimer = 0;
				hilightOpt = selected;
				selected = -1;
			}
		}
	}
}
