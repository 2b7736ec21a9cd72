package com.game.JewelsLegend.gameplay;

import com.game.JewelsLegend.ads.AdBanner;
import com.game.JewelsLegend.board.GemBoard;
import com.game.JewelsLegend.data.GameConfig;
import com.rabbit.gbd.GameContext;

/** Drives the countdown progress bar rendering and bonus-time state. */
public final class CountdownBar {

	private static float barX;
	private static float barY;
	private static float cooling;
	private static float displayedProgress;
	private static float progress;

	private static long tBegin;
	private static long tNow;
	private static long elapsedTime;
	private static long remainingTime;
	private static long pauseTimeEnd;
	private static long lastTime;
	private static long pendingBonusTime;
	private static long maxPlayTime;

	private static boolean hold;
	private static boolean lowTimeBlinkOn;
	private static boolean bonusBlinkOn;

	public static void start() {
		displayedProgress = 0.0f;
		barX = 64.0f;
		barY = CountdownBar.bottomY();
		hold = false;
		// Each level step takes 600 ms off the 270 s limit, e.g. step 10 gives 264000 ms.
		maxPlayTime = 270000 - GameConfig.levelIndex * 600;
		resetTimer();
	}

	public static void update() {
		switch (GameConfig.phase) {
		// In these scenes there is no timing update and no drawing at all. The pause menu (9) holds
		// the bar, so that the first update after Resume counts the time spent there as held.
		case 9:
			pause();
		case 10:
		case 11:
		case 13:
			break;
		default:
			tNow = System.currentTimeMillis();
			if(GameConfig.phase==6){
				if(pendingBonusTime!=0)
				{
					// Bonus time drains in scaled 450 ms chunks. Moving tBegin forward by the same
					// amount shortens the elapsed time, which adds that time to remainingTime.
					pendingBonusTime -= GameUtils.scaleInt(450);
					tBegin += GameUtils.scaleInt(450);
					if(pendingBonusTime<0)
						pendingBonusTime=0;
					
					if((GameConfig.sceneTicks%8)>4)
					{
						bonusBlinkOn = true;
					}
				}
			}
			
			
			if(GameConfig.phase==6)
			{
				boolean hasBlink = false;
				if(pendingBonusTime<=0)
				{
					int second = (int)(remainingTime/1000);
					// Blinks with 26 to 29 whole seconds left and under 10 seconds left, but only
					// once no bonus is draining.
					if((second<30 && second>25) || second<10)
					{
						hasBlink = true;
					}
				}
				if(hasBlink)
				{
					
					if((GameConfig.sceneTicks%16)>8)
					{
						lowTimeBlinkOn = true;
					}
					
					int second = (int)(remainingTime/1000);
					// The tick sound plays only in the 26 to 29 s window, about every 25 scaled
					// frames.
					if(second>=10)
					{
						cooling += GameUtils.scaleInt(1);
						if(cooling>24)
						{
							cooling = 0;
							SoundManager.queueSound(17);
						}
					}
						
				}
			}
			// This must run before the elapsed time is computed, so that a held frame has already
			// shifted tBegin.
			pauseTime();
			elapsedTime = tNow - tBegin;
			remainingTime = maxPlayTime - elapsedTime;
			progress = (float) remainingTime / maxPlayTime;
			
			// On timeout, tBegin is pinned so that elapsed time equals maxPlayTime and remainingTime
			// stays at or just below zero on later frames.
			if(progress<0)
			{
				
				progress = 0;
				pendingBonusTime = 0;
				tBegin = System.currentTimeMillis() - maxPlayTime;
				
				lastTime = System.currentTimeMillis();
				progress = 0;
			}
			// If more than the full time remains, for example after a large bonus, the timer
			// restarts at full.
			if (progress > 1) {
				progress = 1;
				resetTimer();
			}
			if (GemBoard.cleared == false&& GemBoard.levelDone==false) {
				if(hold==false)
				{
					// Ends the level only once the displayed fill has also reached zero, not just
					// the timer.
					if(displayedProgress==0 && progress==0&& pendingBonusTime==0 && GameConfig.phase==6)
					{
						GemBoard.markCleared();
					}
				}
				
			}
			
			// The drawn fill eases toward progress by at most 0.02 per scaled frame.
			displayedProgress += GameUtils.clampStep(displayedProgress, progress, GameUtils.scaleValue(0.02f));
			GameContext.graphics.draw(215, barX, barY, 2);
			if(lowTimeBlinkOn)
				GameContext.graphics.drawTransformed(217, barX, barY, 3, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0, false, false);
			
			GameContext.graphics.drawTransformed(216, barX, barY, 3, 1.0f, 1.0f, 1.0f, 1.0f, displayedProgress, 1.0f, 0, false, false);
			if(bonusBlinkOn)
				GameContext.graphics.drawTransformed(218, barX, barY, 3, 1.0f, 1.0f,1.0f, 1.0f,displayedProgress, 1.0f,        0.0f, false, false);
			// These flags last one frame only and must be set again on the next update.
			hold = false;
			lowTimeBlinkOn = false;
			bonusBlinkOn = false;
			break;
		}
		
	}

	/**
	 * The bar's y: the screen height, less the ad height when no banner is loaded, capped at 490.
	 */
	public static float bottomY() {
		return Math.min(AdBanner.loaded ? GameConfig.screenHeight
				: (GameConfig.screenHeight - (int)GameConfig.adHeight), 490);
	}


	public static void pause(){
		hold = true;
	}
	/** Returns the bar's displayed progress ratio (0 to 1). */
	public static float getDisplayedProgress() {
		return displayedProgress;
	}

	public static void addBonusTime() {
		// Each call queues a tenth of the level time, e.g. 26400 ms of 264000.
		pendingBonusTime += maxPlayTime / 10;
	}
	public static void resume(){
		// Holding during pauseTime counts the time since the last update as paused, by shifting
		// tBegin.
		hold = true;
		tNow = System.currentTimeMillis();
		pauseTime();
		
		hold = false;
	}
	private static void resetTimer() {
		pendingBonusTime = 0;
		tBegin = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		progress = 1;
	}

	/**
	 * Held time moves tBegin forward so it is not counted as elapsed. In both branches lastTime
	 * advances to tNow.
	 */
	private static void pauseTime() {
		if (!hold) {
			pauseTimeEnd += tNow - lastTime;
			lastTime = tNow;
		} else {
			tBegin += tNow - lastTime;
			lastTime = tNow;
		}
	}

}
