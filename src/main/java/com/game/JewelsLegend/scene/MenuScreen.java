/*
 * Runs the main menu scene: start resets positions and shared state, loads its texture and fades
 * in; update snapshots input, moves the panels for phase 32 or 34, draws the buttons and toggles,
 * and handles the id BlinkRenderer reports. Ids that leave the menu go into pendingAction and are
 * carried out only when the slide-out reaches hiddenX, while the music, sound and market taps act
 * at once. The more-games action calls resetMenu instead of changing scene, so the menu slides
 * back in while the more-games screen opens.
 */
package com.game.JewelsLegend.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.gameplay.BlinkRenderer;
import com.game.JewelsLegend.gameplay.FooterRenderer;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionType;

public final class MenuScreen implements InputHandler {

	/**
	 * Set by a menu tap or the back key and read when the slide-out finishes; only 1, 4, 5 and 15
	 * have an action there.
	 */
	private int pendingAction;
	private int menuX;
	private int menuY;
	private boolean panelVisible;
	private int hasSave;
	private final int hiddenX = -80;
	private final int shownX = 160;
	private final int slideSpeedX = 16;
	/**
	 * menuY is passed as an x position for the toggles and the right-hand buttons (at 320 -
	 * menuY), so those buttons move from -80 when hidden to 30 when shown.
	 */
	private final int hiddenY = 400;
	private final int shownY = 290;
	private final int slideSpeedY = 8;

	public MenuScreen() {
	}

	/**
	 * Shared by start and the more-games action; it neither reloads the texture nor starts a fade,
	 * so after more games the panels only slide back in.
	 */
	private void resetMenu() {
		this.hasSave = 0;
		this.panelVisible = false;
		GameConfig.sceneTicks = 0;
		// Matching currentScene to targetScene keeps the transition block in update idle until a
		// new target is set.
		GameConfig.currentScene = GameConfig.targetScene;
		this.menuX = hiddenX;
		this.menuY = hiddenY;

		BlinkRenderer.reset();
		EventQueue.clear();
		EffectPool.releaseAll();
		GameUtils.setScene(32);
	}

	public final void start() {
		resetMenu();
		GameContext.graphics.loadTexture("menu.tex");
		GameContext.graphics.startTransition(TransitionType.FadeInFromBlack);
		GameConfig.fadeState = 1;
	}

	@Override
	public final void update(float delta) {
		// Shows the ad on this screen.
		GameCore.adHelper.showIfEnabled();

		int y;

		synchronized (this) {
			EventQueue.snapshot();
		}

		switch (GameConfig.phase) {
		case 32:
			this.menuY = (int) (this.menuY + GameUtils.clampStep(
					this.menuY, shownY, GameUtils.scaleInt(slideSpeedY)));
			this.menuX = (int) (this.menuX + GameUtils.clampStep(
					this.menuX, shownX, GameUtils.scaleInt(slideSpeedX)));
			// With unscaled speeds y needs 14 steps (110 / 8) and x needs 15 (240 / 16), so the
			// toggles are in place just before x gates the change.
			if (menuX == shownX) {
				GameUtils.setScene(33);
			}
			break;
		case 34:
			this.menuY = (int) (this.menuY + GameUtils.clampStep(
					this.menuY, hiddenY, GameUtils.scaleInt(slideSpeedY)));
			this.menuX = (int) (this.menuX + GameUtils.clampStep(
					this.menuX, hiddenX, GameUtils.scaleInt(slideSpeedX)));
			if (menuX == hiddenX) {
				// Run the action chosen before the slide-out
				switch (pendingAction) {
					case 15:
						GameUtils.setNextScene(8);
						break;
	
					case 1:
						GameUtils.setNextScene(9);
						break;
	
					case 4:
						GameCore.showMoreGames();
                        // Starts the slide-in again through setScene(32), so the menu does not sit
                        // at the end of the slide-out.
                        resetMenu();
						break;
	
					case 5:
						HelpScene.setParams(3, 0);
                        GameUtils.setNextScene(7);
                        
						break;
				}
			}
			break;
		}

		GameUtils.updateFrameTiming();

		this.panelVisible = false;
		if (menuX == shownX) {
			panelVisible = true;
		}
		
		BlinkRenderer.drawButton(1, 243, 242, menuX, 340, 3,this.panelVisible);
		
		// More games
		BlinkRenderer.drawButton(4, 244, 242, 320 - menuX, 410, 3,this.panelVisible);

		// While the ad shows, the toggles and right-hand buttons move up by adHeight; with an
		// adHeight of 50 the music toggle is drawn at y 350 instead of 400.
		int offset = GameCore.adHelper.isShowing() ? -(int) GameConfig.adHeight : 0;
		
		y = 400;
		GameUtils.drawMusicToggle(menuY, y + offset, 3, this.panelVisible);
		
		y = 450;
		GameUtils.drawSfxToggle(menuY, y + offset, 3, this.panelVisible);
		
		y = 400;
		BlinkRenderer.drawButton(201, 251, 245,320 - menuY, y + offset, 3,this.panelVisible);
		
		y = 450;
		BlinkRenderer.drawButton(5, 250, 245,320 - menuY, y + offset, 3,this.panelVisible);
		

		BlinkRenderer.updateBlink();
		switch (BlinkRenderer.hilightOpt) {
		// These ids record the choice and start the slide-out; the choice is carried out when
		// menuX reaches hiddenX.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 12:
        case 13:
		case 106:
			this.pendingAction = BlinkRenderer.hilightOpt;
			GameUtils.setScene(34);
			break;
			
		// Toggles and the market page act at once, without a slide-out.
		case 8:
			GameUtils.toggleMusic();
			break;
		case 7:
			GameUtils.toggleSfx();
			break;
		case 201:
			GameUtils.openMarketPage();
			break;
		}
		
		// Runs for every highlighted id, including toggles, not only for ids that leave the menu.
		if(BlinkRenderer.hilightOpt != -1){
			com.MoreGames.API.a.b();
		}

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
			// resetMenu sets hasSave to 0, so after start the back key picks 15, which leads to
			// scene 8; the slide-out starts at once, even during the slide-in.
			if (hasSave==0) {
				pendingAction = 15;
			}
			else
			{
				pendingAction = 13;
			}
			GameUtils.setScene(34);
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
