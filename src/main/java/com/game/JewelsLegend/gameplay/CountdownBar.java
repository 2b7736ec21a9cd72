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
	private static float bonusPos;
	private static float bonusStep;

	private static long tBegin;
	private static long tNow;
	private static long resPauseTime;
	private static long resTime;
	private static long pauseTimeEnd;
	private static long lastTime;
	private static long bonusPause;
	private static long maxPlayTime;

	private static boolean hold;
	private static boolean bonusAdded;
	private static boolean noMoreBonus;

	public static void start() {
		bonusPos = 0.0f;
		barX = 64.0f;
		barY = CountdownBar.maxWidth();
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
				if(bonusPause!=0)
				{
					// Bonus time drains in scaled 450 ms chunks. Moving tBegin forward by the same
					// amount shortens the elapsed time, which adds that time to resTime.
					bonusPause -= GameUtils.scaleInt(450);
					tBegin += GameUtils.scaleInt(450);
					if(bonusPause<0)
						bonusPause=0;
					
					if((GameConfig.sceneTicks%8)>4)
					{
						noMoreBonus = true;
					}
				}
			}
			
			
			if(GameConfig.phase==6)
			{
				boolean hasBlink = false;
				if(bonusPause<=0)
				{
					int second = (int)(resTime/1000);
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
						bonusAdded = true;
					}
					
					int second = (int)(resTime/1000);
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
			resPauseTime = tNow - tBegin;
			resTime = maxPlayTime - resPauseTime;
			bonusStep = (float) resTime / (float) maxPlayTime;
			
			// On timeout, tBegin is pinned so that elapsed time equals maxPlayTime and resTime
			// stays at or just below zero on later frames.
			if(bonusStep<0)
			{
				
				bonusStep = 0;
				bonusPause = 0;
				tBegin = System.currentTimeMillis() - maxPlayTime;
				
				lastTime = System.currentTimeMillis();
				bonusStep = 0;
			}
			// If more than the full time remains, for example after a large bonus, the timer
			// restarts at full.
			if (bonusStep > 1) {
				bonusStep = 1;
				resetTimer();
			}
			if (GemBoard.cleared == false&& GemBoard.levelDone==false) {
				if(hold==false)
				{
					// Asks the board for moves only once the displayed fill has also reached zero,
					// not just the timer.
					if(bonusPos==0 && bonusStep==0&& bonusPause==0 && GameConfig.phase==6)
					{
						GemBoard.markCleared();
					}
				}
				
			}
			
			// The drawn fill eases toward bonusStep by at most 0.02 per scaled frame.
			bonusPos += GameUtils.clampStep(bonusPos, bonusStep, GameUtils.scaleValue(0.02f));
			GameContext.graphics.draw(215, barX, barY, 2);
			if(bonusAdded)
				GameContext.graphics.drawTransformed(217, barX, barY, 3, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0, false, false);
			
			GameContext.graphics.drawTransformed(216, barX, barY, 3, 1.0f, 1.0f, 1.0f, 1.0f, bonusPos, 1.0f, 0, false, false);
			if(noMoreBonus)
				GameContext.graphics.drawTransformed(218, barX, barY, 3, 1.0f, 1.0f,1.0f, 1.0f,bonusPos, 1.0f,        0.0f, false, false);
			// These flags last one frame only and must be set again on the next update.
			hold = false;
			bonusAdded = false;
			noMoreBonus = false;
			break;
		}
		
	}

	/**
	 * Bar length is the screen height, less the ad height when no banner is loaded, capped at 490.
	 */
	public static float maxWidth() {
		return Math.min(AdBanner.loaded ? GameConfig.screenHeight
				: (GameConfig.screenHeight - (int)GameConfig.adHeight), 490);
	}


	public static void pause(){
		hold = true;
	}
	/** Returns the bar's displayed progress ratio (0 to 1). */
	public static float getDisplayedProgress() {
		return bonusPos;
	}

	public static void addBonusTime() {
		// Each call queues a tenth of the level time, e.g. 26400 ms of 264000.
		bonusPause += (long) (maxPlayTime / 10);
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
		bonusPause = 0;
		tBegin = System.currentTimeMillis();
		lastTime = System.currentTimeMillis();
		bonusStep = 1;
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
