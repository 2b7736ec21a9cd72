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

	private static float scaleX;

	private static float scaleY;

	private static int[] shakeX = { -1, 1, 1, -1 };

	private static int[] shakeY = { -1, -1, 1, 1 };

	private static int s;
	private static boolean bTouch;
	private static boolean bMove;

	private static int touchY;
	private static int moveSampleY;

	private static int sTouchY;
	private static int sMoveSampleY;

	private static int bonusCount = 0;

	private static int decayTick = 0;
	private static int velocitySampleCount = 0;
	private static int bonusTime = 0;
	private static int velocitySample[] = new int[10];

	/**
	 * Returns the signed step that moves last toward last2 by at most step, landing exactly on
	 * last2 when closer. For example, (0.5, 1, 0.2) gives 0.2 and (0.9, 1, 0.2) gives 0.1.
	 */
	public static double clampStep(double last, double last2, double step) {
		double sub = 0;
		if (last > last2) {
			if ((last - last2) < step) {
				sub = -(last - last2);
			} else {
				sub = -step;
			}
		} else {
			if ((last2 - last) < step)
				sub = (last2 - last);
			else
				sub = step;
		}
		return sub;
	}

	/** Returns value multiplied by the frame scale. */
	public static float scaleValue(float value) {
		return scaleX * value;
	}

	/** Draws num digit by digit with the given sprites (modes 1, 2, 5) and returns the adjusted x. */
	public static int drawNumberSprites(int num, int x, int y, int gapWidth,
			int fixDigit, int drawDirection, int[] aSprite, int layer) {
		// The sign is dropped. Digits are drawn right to left, at most 8.
		num = Math.abs(num);
		int index1 = countDigits(num);
		int gap = gapWidth;
		int number = num;

		// fixDigit pads with leading zeros, e.g. num 7 with fixDigit 3 draws 007.
		if (index1 < fixDigit) {
			index1 = fixDigit;
		}
		index1--;

		switch (drawDirection) {
		// In mode 1, x is the leftmost digit; it is shifted to the last digit first, e.g. 3 digits
		// with gap 10 start at x + 20.
		case 1:
			x += index1 * gap;
			for (int i = 0; i < 8; i++) {
				if (i <= index1) {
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
				if (i <= index1) {
					int digit = number % 10;
					number /= 10;
					GameContext.graphics.draw(aSprite[digit], x - i
							* gap, y, layer);
				}

			}

			break;

		// In mode 5, the number is centred on x.
		case 5:
			x += (index1 * gap) / 2;
			for (int i = 0; i < 8; i++) {
				if (i <= index1) {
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
		dt *= 1;
		// Converts to frames at 60 fps and carries the fraction in scaleY. A 0.0333 s frame is
		// about 1.99, giving 1 now and 2 on the next frame.
		dt /= 0.0167F;
		scaleY += dt;
		// Since dt is at least one unit after clamping, scaleX is never below 1.
		scaleX = (int) scaleY;
		scaleY -= scaleX;
		GameConfig.sceneTicks += scaleX;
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
			float scaeX) {
		num = Math.abs(num);
		int index1 = 1;
		float gap = gapWidth * scaeX;
		int number = num;
		// Always at least one digit, so 0 draws as 0. There is no zero padding.
		while (num / 10 != 0) {
			index1++;
			num /= 10;
		}
		index1--;

		int i;
		switch (drawDirection) {
		case 5:
			x += (index1 * gap) / 2.0F;
			break;

		case 1:
			x += index1 * gap;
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
						scaeX, scaeX, 0, false, false);
				if (number == 0 && i + 1 > 0) {
					break;
				}

			}

			break;
		}
		// Sprite -1 is drawn one gap to the left of the last digit.
		i++;
		GameContext.graphics.drawTransformed(-1, x - i * gap,
				y, layer, 1.0f, 1.0f, 1.0f, alpha, scaeX, scaeX, 0, false,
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
	public static boolean isTapInside(int objY, int i, int cy) {
		// objY is passed as the sprite id, and i and cy as its position.
		return EventQueue.isSavedTapValid()
				&& SpriteRenderer.isTouchInSprite(EventQueue.getSavedTapX(), EventQueue
						.getSavedTapY(), objY, i, cy);
	}

	public static void openMarketPage() {
		// Remembers the rate choice as rated (1) and saves before opening the store page.
		SaveData.setRateChoice(1);
		SaveData.reload();
		Intent intent = new Intent("android.intent.action.VIEW", Uri
				.parse("market://details?id=com.game.JewelsLegend"));
		// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(0x10000000);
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
		return (int) (scaleX * value);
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

	public static int digitWidth(int i) {
		int digitcountScale = 0;
		if (i > 0)
			digitcountScale += 1;
		if (i > 10)
			digitcountScale += 1;
		if (i > 100)
			digitcountScale += 10;
		if (i > 1000)
			digitcountScale += 100;
		if (i > 10000)
			digitcountScale += 1000;
		if (i > 100000)
			digitcountScale += 10000;

		if (digitcountScale > 0) {
			digitcountScale *= scaleX;
		}
		return digitcountScale;
	}

	/** Requests a redraw of the main viewport at the next flush. */
	public static void requestRedraw() {
		GameConfig.redrawNeeded = true;
	}

	/** Applies a pending redraw request to the renderer and clears the flag. */
	public static void flushRedraw() {
		if (GameConfig.redrawNeeded) {
			// Viewport size in 16-pixel units plus one, e.g. 320 wide gives 21.
			float one_per_32 = GameConfig.screenWidth / 16 + 1;
			float invertY = GameConfig.screenHeight / 16 + 1;
			GameContext.graphics.resize(one_per_32, invertY);
			GameConfig.redrawNeeded = false;
		}
	}

	/**
	 * Returns true if the saved drag event lies on sprite 280 at (6, objY).
	 */
	public static boolean isSwipeHit(int objY) {
		return EventQueue.isSavedDragValid()
				&& SpriteRenderer.isTouchInSprite(EventQueue.getSavedDragX(), EventQueue
						.getSavedDragY(), 280, 6, objY);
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
			GameConfig.shakeTick += (int) (1 * scaleX);
			if (GameConfig.shakeTick > 3) {
				GameConfig.shakeTick = 0;
				GameConfig.shakeTimer -= (int) (1 * scaleX);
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
	public static void refillEnergy() {
		// Restarts at 15 only when fewer than 10 remain, so repeated calls do not keep a shake
		// going indefinitely.
		if (GameConfig.shakeTimer < 10) {
			GameConfig.shakeTimer = 15;
		}
	}

	/** Resets the swipe tracking state. */
	public static void resetInput() {
		touchY = 0;
		sTouchY = 0;
		sMoveSampleY = 0;
		bonusCount = 0;
		s = 0;
		bMove = false;
		velocitySampleCount = 0;
		bonusTime = 0;
		bTouch = false;
	}

	/** Tracks the vertical drag from the event snapshot; returns whether a finger is down. */
	public static boolean updateSwipe() {
		s = 0;
		// A tap starts a gesture and resets the samples and any fling speed.
		if (EventQueue.isSavedTapValid()) {
			touchY = EventQueue.getSavedTapY();
			bMove = true;
			sTouchY = touchY;
			velocitySampleCount = 0;
			bonusTime = 0;
			moveSampleY = 0;
			bTouch = true;
		}
		if (EventQueue.isSavedSwipeValid()) {
			touchY = EventQueue.getSavedSwipeY();
			bMove = true;
			// This frame's movement, positive when the finger moves up (y decreasing).
			s = sTouchY - touchY;
			moveSampleY += s;
			// Movement of more than 12 units in total turns the tap into a drag.
			if (Math.abs(moveSampleY) > 12) {
				bTouch = false;
			}
		}
		if (EventQueue.isSavedDragValid()) {

			if (!bTouch) {
				int velocitySampleSum = 0;
				for (int i = 0; i < velocitySampleCount; i++) {
					velocitySampleSum += velocitySample[i];

				}
				if (velocitySampleCount == 0 || velocitySampleSum == 0) {
					bonusTime = (int) 0;

				} else {
					// Fling speed is the integer mean of up to 10 recent deltas, e.g. samples 4, 6
					// and 8 give 6.
					bonusTime = (int) ((velocitySampleSum / velocitySampleCount) * 1.0);

				}

			} else {
				bonusTime = 0;
			}
			bMove = false;
		}
		// Saved every frame, so the next swipe delta is measured from here.
		sTouchY = touchY;

		return bMove;

	}

	/**
	 * While touching, records the swipe delta in a 10-sample buffer; otherwise
	 * lets the release velocity decay. Returns this frame's scroll amount.
	 */
	public static int updateMomentum() {
		int sScroll = 0;
		if (bMove) {
			int s1 = s;
			// Keeps the newest 10 deltas by shifting out the oldest.
			if (velocitySampleCount >= 10) {

				for (int i = 0; i < 9; i++) {
					velocitySample[i] = velocitySample[i + 1];
				}
				velocitySampleCount = 9;

			}
			velocitySample[velocitySampleCount] = s1;
			velocitySampleCount++;
			// There is no scroll until the 12-unit threshold has turned the tap into a drag.
			if (!bTouch) {
				sScroll = (int) s;
			}

		} else {
			// The fling moves 1 unit toward zero every 8 scaled frames.
			decayTick += (int) (1 * scaleX);
			if (decayTick >= 8) {

				decayTick = 0;

				bonusTime += clampStep(bonusTime, 0, 1);

			}
			sScroll = bonusTime;
		}
		return sScroll;

	}

	/** Returns whether the current drag event is eligible as a tap. */
	public static boolean isTapValid() {
		return EventQueue.isSavedDragValid() && bTouch;
	}
}
