/*
 * Models one jewel on the board: its kind, special power, position, scale and state, plus a pooled
 * Sparkle that draws it. GemBoard changes the state and position. Each frame, animate hands both
 * to the sparkle, along with the lift of a landing bounce. release passes on to the sparkle's own
 * release.
 */
package com.game.JewelsLegend.board;

import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.effect.Sparkle;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.rabbit.gbd.GameContext;

/**
 * A jewel on the board. Its Sparkle draws it, and the sparkle's animation rows 0 to 4 are the
 * jewel's states.
 */
public final class Jewel {
	/** The kinds that spawn, one per colour. Kind 8 is the colour bomb and 9 the legend gem. */
	public static final int[] spawnKinds = { 1, 2, 3, 4, 5, 6, 7 };
	/** The special powers a spawn may carry: 2 adds bonus time, 3 to 5 clear a line. */
	public static final int[] spawnPowers = { 2, 3, 4, 5 };
	/** The marks of the special powers 1 to 5. */
	private static final int[] powerFrames = { 47, 48, 49, 50, 51 };

	/** 0 falling, 1 settled, 2 swapping, 3 clearing, 4 thrown off the board. */
	public int state;
	public int kind;
	public float posX;
	public float posY;
	/** The special power that GemBoard.handleCell fires: 0 for none, 1 to 5. */
	public int power;
	/** The row the jewel falls to. */
	public int landingRow;
	public float scale = 1.0f;
	/**
	 * This is null for a jewel made by the empty constructor, so animate and release need a jewel
	 * from the other constructor.
	 */
	private Sparkle sparkle;
	/** Frames left of the bounce of a landing. */
	private int fallTimer;

	/** An empty holder; it claims no sparkle. */
	public Jewel() {
	}

	public Jewel(int x, int y, int kind) {
		this.posX = x;
		this.posY = y;
		this.kind = kind;
		// spawn, called on the pool's first entry, returns the index of the sparkle it claims in
		// EffectPool.sparkles.
		this.sparkle = EffectPool.sparkles[EffectPool.sparkles[0].spawn(kind, x, y)];
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final boolean isMovable() {
		return state == 0 || state == 1;
	}

	/** Draws the mark of the jewel's special power over it. */
	public final void render() {
		if (power != 0) {
			// Powers 1 to 5 pick powerFrames entries 0 to 4.
			GameContext.graphics.draw(powerFrames[power - 1], posX + GameConfig.shakeX, posY + GameConfig.shakeY, 2);
		}
	}

	/** Starts the bounce of a landing. */
	public final void resetFallTimer() {
		fallTimer = 8;
	}

	public final void decayFall() {
		if (fallTimer > 0) {
			// A scaled step can take the timer below zero; animate clamps it with Math.max.
			fallTimer -= GameUtils.scaleInt(1);
		}
	}

	/** Plays the state on the sparkle; false once the clearing animation has played. */
	public final boolean animate() {
		// The jewel is drawn fallTimer / 2 higher, using integer division: 8 lifts it 4, 7 lifts
		// it 3, and 0 not at all.
		return sparkle.activate(state, posX, posY - Math.max(fallTimer, 0) / 2, scale);
	}

	/** A run of four gives the jewel the power that clears its six neighbours. */
	public final void activate() {
		power = 1;
	}

	public final void release() {
		sparkle.release();
	}
}
