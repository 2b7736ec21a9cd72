package com.game.JewelsLegend.gameplay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.g2d.SpriteRenderer;
import com.rabbit.gbd.utils.FrameClock;

/** Frame timing, scene switching, number drawing, sound toggles and swipe tracking. */
public final class GameUtils {

	private static float frameScale;

	private static float frameCarry;

	private static int[] shakeX = { -1, 1, 1, -1 };

	private static int[] shakeY = { -1, -1, 1, 1 };

	private static int swipeDeltaY;
	private static boolean isTap;
	private static boolean fingerDown;

	private static int touchY;
	private static int totalMoveY;

	private static int prevTouchY;
	private static int sMoveSampleY;

	private static int bonusCount = 0;

	private static int decayTick = 0;
	private static int velocitySampleCount = 0;
	private static int flingSpeed = 0;
	private static int velocitySample[] = new int[10];

	/**
	 * Returns the signed step that moves current toward target by at most step, landing exactly on
	 * target when closer. For example, (0.5, 1, 0.2) gives 0.2 and (0.9, 1, 0.2) gives 0.1.
	 */
	public static double clampStep(double current, double target, double step) {
		double delta = 0;
		if (current > target) {
			if ((current - target) < step) {
				delta = -(current - target);
			} else {
				delta = -step;
			}
		} else {
			if ((target - current) < step)
				delta = (target - current);
			else
				delta = step;
		}
		return delta;
	}

	/** Returns value multiplied by the frame scale. */
	public static float scaleValue(float value) {
		return frameScale * value;
	}

	/** Draws num digit by digit with the given sprites (modes 1, 2, 5) and returns the adjusted x. */
	public static int drawNumberSprites(int num, int x, int y, int gapWidth,
			int fixDigit, int drawDirection, int[] aSprite, int layer) {
		// The sign is dropped. Digits are drawn right to left, at most 8.
		num = Math.abs(num);
		int lastDigitIndex = countDigits(num);
		int gap = gapWidth;
		int number = num;

		// fixDigit pads with leading zeros, e.g. num 7 with fixDigit 3 draws 007.
		if (lastDigitIndex < fixDigit) {
			lastDigitIndex = fixDigit;
		}
		lastDigitIndex--;

		switch (drawDirection) {
		// In mode 1, x is the leftmost digit; it is shifted to the last digit first, e.g. 3 digits
		// with gap 10 start at x + 20.
		case 1:
			x += lastDigitIndex * gap;
			for (int i = 0; i < 8; i++) {
				if (i <= lastDigitIndex) {
					int digit = number % 10;
					number /= 10;
					GameContext.graphics.draw(aSprite[digit], x - i
							* gap, y, layer);
				}

			}

			break;

		// In mode 2, x is the rightmost digit.
		case 2:
			for (int i = 0; i < 8; i++) {
				if (i <= lastDigitIndex) {
					int digit = number % 10;
					number /= 10;
					GameContext.graphics.draw(aSprite[digit], x - i
							* gap, y, layer);
				}

			}

			break;

		// In mode 5, the number is centred on x.
		case 5:
			x += (lastDigitIndex * gap) / 2;
			for (int i = 0; i < 8; i++) {
				if (i <= lastDigitIndex) {
					int digit = number % 10;
					number /= 10;
					GameContext.graphics.draw(aSprite[digit], x - i
							* gap, y, layer);
				}

			}

			break;

		default:
			// Unknown modes draw nothing and return 0.
			x = 0;
			break;
		}

		return x;
	}

	/** Clamps the frame delta to 1/60..1/30 s, turns it into whole elapsed frames and advances the scene tick counter. */
	public static void updateFrameTiming() {
		float dt = FrameClock.getDelta();
		if (dt > 0.0333F) {
			FrameClock.setDelta(0.0333F);
		}
		if (dt < 0.0167F) {
			FrameClock.setDelta(0.0167F);
		}
		dt = FrameClock.getDelta();
		// Converts to frames at 60 fps and carries the fraction in frameCarry. A 0.0333 s frame is
		// about 1.99, giving 1 now and 2 on the next frame.
		dt /= 0.0167F;
		frameCarry += dt;
		// Since dt is at least one unit after clamping, frameScale is never below 1.
		frameScale = (int) frameCarry;
		frameCarry -= frameScale;
		GameConfig.sceneTicks += frameScale;
	}

	/**
	 * Records the previous scene and restarts the tick counter. Scenes 5, 10 and 11 also run their
	 * entry setup here.
	 */
	public static void setScene(int scene) {
		GameConfig.previousScene = GameConfig.phase;
		GameConfig.phase = scene;
		GameConfig.sceneTicks = 0;

		switch (GameConfig.phase) {
		case 5:
			GameCore.eventQueue.addEvent(61);
			break;
		case 10:
			SceneController.start();
			break;

		case 11:
			SlideInPanel.reset();

			break;
		}
	}

	/** Like drawNumberSprites but scaled and with alpha (modes 1, 2, 5), followed by sprite -1. */
	public static void drawNumberScaled(int num, float x, float y, int gapWidth,
			int drawDirection, int[] aSprite, int layer, float alpha,
			float scale) {
		num = Math.abs(num);
		int lastDigitIndex = 1;
		float gap = gapWidth * scale;
		int number = num;
		// Always at least one digit, so 0 draws as 0. There is no zero padding.
		while (num / 10 != 0) {
			lastDigitIndex++;
			num /= 10;
		}
		lastDigitIndex--;

		int i;
		switch (drawDirection) {
		case 5:
			x += (lastDigitIndex * gap) / 2.0F;
			break;

		case 1:
			x += lastDigitIndex * gap;
			break;
		}
		i = 0;
		switch (drawDirection) {
		case 5:
		case 1:
		case 2:
			for (; i < 8; i++) {
				int digit = number % 10;
				number /= 10;
				GameContext.graphics.drawTransformed(aSprite[digit], x - i
						* gap, y, layer, 1.0f, 1.0f, 1.0f, alpha,
						scale, scale, 0, false, false);
				if (number == 0 && i + 1 > 0) {
					break;
				}

			}

			break;
		}
		// Sprite -1 is drawn one gap to the left of the last digit.
		i++;
		GameContext.graphics.drawTransformed(-1, x - i * gap,
				y, layer, 1.0f, 1.0f, 1.0f, alpha, scale, scale, 0, false,
				false);
	}

	public static void drawSfxToggle(int x, int y, int layer, boolean isBlink) {
		// Also stores the current sound-enabled state into SaveData.sfxOn before choosing the
		// sprite.
		if (SaveData.sfxOn = GameContext.audio.isSoundEnabled()) {
			BlinkRenderer.drawButton(7, 246, 245, x, y, layer, isBlink);
		} else {
			BlinkRenderer.drawButton(7, 247, 245, x, y, layer, isBlink);
		}
	}

	/**
	 * Returns true if the saved tap lies on the given sprite drawn at the given position.
	 */
	public static boolean isTapInside(int spriteId, int x, int y) {
		return EventQueue.isSavedTapValid()
				&& SpriteRenderer.isTouchInSprite(EventQueue.getSavedTapX(), EventQueue
						.getSavedTapY(), spriteId, x, y);
	}

	public static void openMarketPage() {
		// Remembers the rate choice as rated (1) and saves before opening the store page.
		SaveData.setRateChoice(1);
		SaveData.reload();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=com.game.JewelsLegend"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) GameContext.app).startActivity(intent);
	}

	/**
	 * Only records the target scene. Unlike setScene, it runs no entry setup and leaves scene
	 * unchanged.
	 */
	public static void setNextScene(int scene) {
		GameConfig.sceneTicks = 0;
		GameConfig.targetScene = scene;
	}

	public static void drawMusicToggle(int x, int y, int layer, boolean isBlink) {
		// Also stores the current music-enabled state into SaveData.musicOn.
		if (SaveData.musicOn = GameContext.audio.isMusicEnabled()) {
			BlinkRenderer.drawButton(8, 248, 245, x, y, layer, isBlink);
		} else {
			BlinkRenderer.drawButton(8, 249, 245, x, y, layer, isBlink);
		}
	}

	/** Returns value multiplied by the frame scale as an integer. */
	public static int scaleInt(int value) {
		return (int) (frameScale * value);
	}

	public static void toggleSfx() {
		// Syncs SaveData.sfxOn before flipping the state. The click sound is queued only when
		// sound is turned on.
		if (!(SaveData.sfxOn = GameContext.audio.isSoundEnabled())) {
			
			GameContext.audio.setSoundEnabled(true);
			SoundManager.queueSound(1);
		} else {
			GameContext.audio.setSoundEnabled(false);
		}
	}

	public static int randomBelow(int i) {
		// The result lies in 0..i-1; it is 0 for non-positive i.
		if (i <= 0)
			return 0;
		return GameConfig.random.nextInt(2 * i) % i;
	}

	public static void toggleMusic() {
		// Music restarts from the beginning when enabled, and is stopped before being disabled.
		if (!(SaveData.musicOn = GameContext.audio.isMusicEnabled())) {
			GameContext.audio.setMusicEnabled(true);
			SoundManager.playMusic();
		} else {
			GameContext.audio.stopMusic();
			GameContext.audio.setMusicEnabled(false);
		}
	}

	public static int countUpStep(int i) {
		int step = 0;
		if (i > 0)
			step += 1;
		if (i > 10)
			step += 1;
		if (i > 100)
			step += 10;
		if (i > 1000)
			step += 100;
		if (i > 10000)
			step += 1000;
		if (i > 100000)
			step += 10000;

		if (step > 0) {
			step *= frameScale;
		}
		return step;
	}

	/** Requests a redraw of the main viewport at the next flush. */
	public static void requestRedraw() {
		GameConfig.redrawNeeded = true;
	}

	/** Applies a pending redraw request to the renderer and clears the flag. */
	public static void flushRedraw() {
		if (GameConfig.redrawNeeded) {
			// Viewport size in 16-pixel units plus one, e.g. 320 wide gives 21.
			float viewWidth = GameConfig.screenWidth / 16 + 1;
			float viewHeight = GameConfig.screenHeight / 16 + 1;
			GameContext.graphics.resize(viewWidth, viewHeight);
			GameConfig.redrawNeeded = false;
		}
	}

	/**
	 * Returns true if the saved release event lies on sprite 280 at (6, rowY).
	 */
	public static boolean isReleaseHit(int rowY) {
		return EventQueue.isSavedReleaseValid()
				&& SpriteRenderer.isTouchInSprite(EventQueue.getSavedReleaseX(), EventQueue
						.getSavedReleaseY(), 280, 6, rowY);
	}

	/** Returns the number of decimal digits of num (at least 1). */
	private static int countDigits(int num) {
		int digits = 0;
		int abs = Math.abs(num);
		do {

			digits++;
			abs /= 10;
		} while (abs != 0);
		return digits;
	}

	/** Advances the shake timer and sets this frame's shake offset. */
	public static void applySway() {
		// Offsets are cleared every frame and set only when shakeTick passes 3, so the shake
		// jitters.
		GameConfig.shakeX = 0;
		GameConfig.shakeY = 0;
		if (GameConfig.shakeTimer > 0) {
			GameConfig.shakeTick += scaleInt(1);
			if (GameConfig.shakeTick > 3) {
				GameConfig.shakeTick = 0;
				GameConfig.shakeTimer -= scaleInt(1);
				if (GameConfig.shakeTimer < 0) {
					GameConfig.shakeTimer = 0;
				}
				// The sign pattern walks the four corners as shakeTimer counts down, at ±2 units.
				GameConfig.shakeX = (shakeX[GameConfig.shakeTimer
						% 4])
						* 2;
				GameConfig.shakeY = (shakeY[GameConfig.shakeTimer
						% 4])
						* 2;
			}
		}
	}

	/** Starts a shake unless one with enough time left is already running. */
	public static void startShake() {
		// Restarts at 15 only when fewer than 10 remain, so repeated calls do not keep a shake
		// going indefinitely.
		if (GameConfig.shakeTimer < 10) {
			GameConfig.shakeTimer = 15;
		}
	}

	/** Resets the swipe tracking state. */
	public static void resetInput() {
		touchY = 0;
		prevTouchY = 0;
		sMoveSampleY = 0;
		bonusCount = 0;
		swipeDeltaY = 0;
		fingerDown = false;
		velocitySampleCount = 0;
		flingSpeed = 0;
		isTap = false;
	}

	/** Tracks the vertical drag from the event snapshot; returns whether a finger is down. */
	public static boolean updateSwipe() {
		swipeDeltaY = 0;
		// A tap starts a gesture and resets the samples and any fling speed.
		if (EventQueue.isSavedTapValid()) {
			touchY = EventQueue.getSavedTapY();
			fingerDown = true;
			prevTouchY = touchY;
			velocitySampleCount = 0;
			flingSpeed = 0;
			totalMoveY = 0;
			isTap = true;
		}
		if (EventQueue.isSavedSwipeValid()) {
			touchY = EventQueue.getSavedSwipeY();
			fingerDown = true;
			// This frame's movement, positive when the finger moves up (y decreasing).
			swipeDeltaY = prevTouchY - touchY;
			totalMoveY += swipeDeltaY;
			// Movement of more than 12 units in total turns the tap into a drag.
			if (Math.abs(totalMoveY) > 12) {
				isTap = false;
			}
		}
		if (EventQueue.isSavedReleaseValid()) {

			if (!isTap) {
				int velocitySampleSum = 0;
				for (int i = 0; i < velocitySampleCount; i++) {
					velocitySampleSum += velocitySample[i];

				}
				if (velocitySampleCount == 0 || velocitySampleSum == 0) {
					flingSpeed = 0;

				} else {
					// Fling speed is the integer mean of up to 10 recent deltas, e.g. samples 4, 6
					// and 8 give 6.
					flingSpeed = velocitySampleSum / velocitySampleCount;

				}

			} else {
				flingSpeed = 0;
			}
			fingerDown = false;
		}
		// Saved every frame, so the next swipe delta is measured from here.
		prevTouchY = touchY;

		return fingerDown;

	}

	/**
	 * While touching, records the swipe delta in a 10-sample buffer; otherwise
	 * lets the release velocity decay. Returns this frame's scroll amount.
	 */
	public static int updateMomentum() {
		int scroll = 0;
		if (fingerDown) {
			// Keeps the newest 10 deltas by shifting out the oldest.
			if (velocitySampleCount >= 10) {

				for (int i = 0; i < 9; i++) {
					velocitySample[i] = velocitySample[i + 1];
				}
				velocitySampleCount = 9;

			}
			velocitySample[velocitySampleCount] = swipeDeltaY;
			velocitySampleCount++;
			// There is no scroll until the 12-unit threshold has turned the tap into a drag.
			if (!isTap) {
				scroll = swipeDeltaY;
			}

		} else {
			// The fling moves 1 unit toward zero every 8 scaled frames.
			decayTick += scaleInt(1);
			if (decayTick >= 8) {

				decayTick = 0;

				flingSpeed += clampStep(flingSpeed, 0, 1);

			}
			scroll = flingSpeed;
		}
		return scroll;

	}

	/** Returns whether the current release event is eligible as a tap. */
	public static boolean isTapValid() {
		return EventQueue.isSavedReleaseValid() && isTap;
	}
}
