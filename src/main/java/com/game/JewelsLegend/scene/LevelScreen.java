/*
 * Runs the world-select scene: enter puts the panels at their hidden spots, caches lock state from
 * saved progress, clears queued input and effects, loads its texture and starts a fade-in. Each
 * update snapshots queued input, moves the panels for phase 32 (in) or 34 (out), draws the
 * buttons, then handles the id BlinkRenderer reports by recording the next scene and starting the
 * slide-out. When the slide-out reaches hiddenX it calls setNextScene, and the block at the end of
 * update fades out and swaps scenes once fadeInDone is set. onTouch queues input and update
 * snapshots it, both while holding the lock on this screen.
 */
package com.game.JewelsLegend.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.gameplay.BlinkRenderer;
import com.game.JewelsLegend.gameplay.FooterRenderer;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionType;

/**
 * World select. Two world buttons slide in from opposite sides and a back button slides up. The
 * chosen world is acted on after the slide-out.
 */
public final class LevelScreen implements InputHandler {

	/**
	 * panelX moves both world buttons (world 2 is drawn at 320 - panelX); panelY moves only the
	 * back button.
	 */
	private int panelX;
	private int panelY;
	/**
	 * update reuses this flag: first for whether the world buttons are in place, then for the back
	 * button, so the back-key handler sees the back button's state.
	 */
	private boolean panelVisible;
	private int nextState;
	private final int hiddenX = -350;
	private final int shownX = 160;
	/**
	 * Each speed goes through GameUtils.scaleInt on every frame before clampStep uses it to move a
	 * position toward its target.
	 */
	private final int slideSpeedX = 16;
	private final int hiddenY = 520;
	private final int shownY = 465;
	private final int slideSpeedY = 8;
	/**
	 * Cached on enter for drawing only; taps on world buttons call isWorldLocked again at that
	 * moment.
	 */
	private boolean world1Locked;
	private boolean world2Locked;
	private boolean world3Locked;
	private boolean canUnlockNext;
	private final int[] dotFrames = { 258, 259, 260, 261, 262, 263, 264, 265, 266, 267 };
	private final int[] iconFrames = { 271, 272, 273 };
	/**
	 * Indexed by drawButtons' frameIndex: 0 for world 1, 1 for world 2.
	 */
	private final int[] labelFrames = { 256, 257, 257 };

	public LevelScreen() {
	}

	/**
	 * World 2 draws world 2. Any other value falls to default and draws world 1.
	 */
	private void drawButtons(int world, int x, int y) {
		int frameIndex = 0;
		int totalStars = 0;
		boolean locked = false;
		switch (world) {
		default:
			frameIndex = 0;
			totalStars = SaveData.sumStars(1);
			locked = this.world1Locked;
			break;
		case 2:
			frameIndex = 1;
			totalStars = SaveData.sumStars(2);
			locked = this.world2Locked;
			break;
		}
		
		// All positions are offsets from x, y; when locked, frame 273 is drawn over the icon at
		// the same x - 63 spot.
		GameContext.graphics.draw(iconFrames[frameIndex], x - 63, y - 10, 3);
		GameContext.graphics.draw(255, x + 34, y - 30, 3);
		GameContext.graphics.draw(labelFrames[frameIndex], x + 85, y - 30, 3);
		if (locked) {
			GameContext.graphics.draw(273, x - 63, y - 10, 3);
			GameContext.graphics.draw(276, x + 40, y + 5, 3);
			GameContext.graphics.draw(277, x + 40, y + 25, 3);
			GameContext.graphics.draw(274, x + 95, y + 22, 3);
		} else {
			// Draws the world's star total, then frame 268, then the fixed number 297; with 45
			// stars, 45 is drawn at x + 5 and 297 at x + 50.
			GameUtils.drawNumberSprites(totalStars, x + 5, y + 15, 12, 3, 1, dotFrames, 3);
			GameContext.graphics.draw(268, x + 39, y + 15, 3);
			GameUtils.drawNumberSprites(297, x + 50, y + 15, 12, 3, 1,dotFrames, 3);
			GameContext.graphics.draw(275, x + 95, y + 15, 3);
		}
	}

	// Returns true while the given world is still locked
	private static boolean isWorldLocked(int world) {
		// World 1 is never locked. World 2 opens when world 1 reaches count 99 or 160 stars. If
		// that check fails, the break falls into the world 2 test below, so world 2 can also open
		// on its own progress. World 3 uses only the world 2 test, and any other number stays
		// locked.
		boolean unlocked = false;
		switch (world) {
		case 1:
			// unlocked holds false, so returning it reports the world as open.
			return unlocked;
		case 2:
			if(SaveData.getLevelCount(1)>=99 || SaveData.sumStars(1)>=160)
			{
				return unlocked;
			}
			break;
		case 3:
			break;
		default:
			return true;
		}
		if(SaveData.getLevelCount(2)>=99 || SaveData.sumStars(2)>=160)
		{
			return unlocked;
		}
		return true;
	}

	public final void enter() {
		this.panelVisible = false;
		this.panelX = hiddenX;
		this.panelY = hiddenY;
		// Matching currentScene to targetScene keeps the transition block at the end of update
		// idle until a new target is set.
		GameConfig.sceneTicks = 0;
		GameConfig.currentScene = GameConfig.targetScene;
		// worldId stays 1 unless a tap on an open world replaces it.
		GameConfig.worldId = 1;
		this.world1Locked = isWorldLocked(1);
		this.world2Locked = isWorldLocked(2);
		this.world3Locked = isWorldLocked(3);
		
		this.canUnlockNext = false;
		// Uses lower thresholds than the unlock test: count 80 or 120 stars in world 2.
		if (SaveData.getLevelCount(2) >= 80)
		{
			this.canUnlockNext = true;
		}
		else if(SaveData.sumStars(2)>=120)
		{
			this.canUnlockNext = true;
		}

		// This EventQueue is the gameplay class with static methods, not the instance queue held
		// by GameCore.
		EventQueue.clear();
		EffectPool.releaseAll();
		GameUtils.setScene(32);
		GameContext.graphics.loadTexture("levela.tex");

		GameContext.graphics.startTransition(TransitionType.FadeInFromBlack);
		// fadeState 1 marks the fade-in; the transition block checks for 2, so the fade-out starts
		// only once.
		GameConfig.fadeState = 1;
	}

	@Override
	public final void update(float delta) {
		GameCore.adHelper.hideIfEnabled();
		// Holds the same lock that onTouch takes while adding events, so the snapshot never runs
		// in the middle of an insert.
		synchronized (this) {
			EventQueue.snapshot();
		}

		GameUtils.updateFrameTiming();
		switch (GameConfig.phase) {
		case 32:
			// The equality tests below need clampStep's step to land the position exactly on
			// shownX or hiddenX; otherwise the phase would never advance.
			this.panelY = (int) (this.panelY + GameUtils.clampStep(this.panelY, shownY, GameUtils.scaleInt(slideSpeedY)));
			this.panelX = (int) (this.panelX + GameUtils.clampStep(this.panelX, shownX, GameUtils.scaleInt(slideSpeedX)));
			// Only x gates the change; with unscaled speeds y needs 7 steps (55 / 8) and x needs
			// 32 (510 / 16), so the back button is already in place when this fires.
			if (this.panelX == shownX) {
				GameUtils.setScene(33);
			}
			break;
		case 34:
			this.panelY = (int) (this.panelY + GameUtils.clampStep(this.panelY, hiddenY, GameUtils.scaleInt(slideSpeedY)));
			this.panelX = (int) (this.panelX + GameUtils.clampStep(this.panelX, hiddenX, GameUtils.scaleInt(slideSpeedX)));
			// nextState is 6 for a world and 3 for back.
			if (this.panelX == hiddenX) {
				GameUtils.setNextScene(this.nextState);
			}
			break;
		}
		GameContext.graphics.draw(252, 160, 42, 3);
		// World buttons
		this.panelVisible = false;
		if (this.panelX == shownX) {
			this.panelVisible = true;
		}
		// The final argument is panelVisible, which is true only once the world buttons have
		// reached shownX.
		BlinkRenderer.drawButton(9, 270, 269, this.panelX, 160 + 15, 3,this.panelVisible);
		this.drawButtons(1, this.panelX, 160 + 15);

		// Mirrors world 1: at 320 - panelX it enters from the right while world 1 enters from the
		// left, and both meet at 160.
		BlinkRenderer.drawButton(10, 270, 269, 320 - this.panelX,	335, 3, this.panelVisible);
		this.drawButtons(2, 320 - this.panelX, 335);

		this.panelVisible = false;
		if (this.panelY == shownY) {
			this.panelVisible = true;
		}
		// Id 13 is the back button, and the back key triggers this same id.
		BlinkRenderer.drawButton(13, 253, 254, 256, this.panelY, 3,
                this.panelVisible);

		BlinkRenderer.updateBlink();
		// A tap on a locked world re-checks isWorldLocked and does nothing, so the scene and phase
		// stay as they are.
		switch (BlinkRenderer.hilightOpt) {
		case 9:
			this.nextState = 6;
			GameConfig.worldId = 1;
			GameUtils.setScene(34);
			break;

		case 10:
			if (!isWorldLocked(2)) {
				this.nextState = 6;
				GameConfig.worldId = 2;
				GameUtils.setScene(34);
			}
			break;

		case 11:
			if (!isWorldLocked(3)) {
				this.nextState = 6;
				GameConfig.worldId = 3;
				GameUtils.setScene(34);
			}
			break;

		case 13:
			this.nextState = 3;
			GameUtils.setScene(34);
			break;
		}

		// Cleared each frame so a highlight is handled only once.
		BlinkRenderer.hilightOpt = -1;
		FooterRenderer.drawFooter();

		SoundManager.flushSounds();

		EffectPool.updateAll();

		// Transition
		if (GameConfig.currentScene != GameConfig.targetScene) {
			if (GameConfig.fadeState != 2) {
				GameContext.graphics.startTransition(TransitionType.FadeOutToBlack);
				GameConfig.fadeState = 2;
			}

			if (GameConfig.fadeInDone) {
				GameCore.screenManager.showScene(GameConfig.targetScene);
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back only acts once the back button is in place, but the key is reported as handled
			// either way.
			if (panelVisible) {
				BlinkRenderer.trigger(13);
			}
			result = true;
			break;
		}
		return result;
	}

	@Override
	public final boolean onTouch(MotionEvent mevent) {
		// Down, move and up become a tap, swipe or release under the lock update uses; returning
		// false leaves the event unhandled.
		if (mevent.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) mevent.getX();
			int y = (int) mevent.getY();
			synchronized (this) {
				EventQueue.addTap(x, y);
			}
		} else if (mevent.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) mevent.getX();
			int y = (int) mevent.getY();
			synchronized (this) {
				EventQueue.addSwipe(x, y);
			}
		} else if (mevent.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) mevent.getX();
			int y = (int) mevent.getY();
			synchronized (this) {
				EventQueue.addRelease(x, y);
			}
		}
		return false;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
