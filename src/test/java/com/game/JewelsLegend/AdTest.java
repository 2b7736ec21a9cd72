/*
 * Checks where the ad banner sits, and when it is visible, across the menu, world select, level
 * list, help and play. It also checks the menu buttons the banner pushes up and the More games
 * button. Each test starts the app through Game, drives it with taps at canvas points, and reads
 * AdBanner.adView and the engine's draw list.
 */
package com.game.JewelsLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.MoreGames.API.MoreGames;
import com.game.JewelsLegend.ads.AdBanner;
import com.game.JewelsLegend.data.GameConfig;
import com.rabbit.gbd.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad banner (job 12) and the More games button of the menu (job 2). */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	private static int visibility() {
		return AdBanner.adView.getVisibility();
	}

	/**
	 * A drawList entry holds the sprite id at index 0 and its y at index 2. The first drawing of
	 * the id counts.
	 */
	private static float drawnY(int id) {
		for (float[] entry : GameContext.graphics.drawList) {
			if ((int) entry[0] == id) {
				return entry[2];
			}
		}
		throw new AssertionError("sprite " + id + " not drawn");
	}

	@Test
	public void theBannerSitsAtTheBottomAndShowsOnlyInTheMenuHelpAndPlay() {
		Game game = Game.start();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) AdBanner.adView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(View.VISIBLE, visibility());
		game.tap(160, 340);
		game.until("LevelScreen", 200);
		game.frames(2);
		assertEquals(View.GONE, visibility());
		game.frames(40);
		game.tap(160, 175);
		game.until("LevelScene", 200);
		game.frames(2);
		assertEquals(View.GONE, visibility());
		game.frames(40);
		game.tap(150, 90);
		game.until("HelpScene", 200);
		game.frames(2);
		assertEquals(View.VISIBLE, visibility());
		game.frames(30);
		game.tap(80, 468);
		game.until("GameScene", 200);
		// Waits at most 600 frames for phase 6.
		for (int i = 0; i < 600 && GameConfig.phase != 6; i++) {
			game.frames(1);
		}
		assertEquals(View.VISIBLE, visibility());
		// The tap at (295, 19) moves the game to phase 9, where the banner is hidden again.
		game.tap(295, 19);
		game.frames(20);
		assertEquals(9, GameConfig.phase);
		assertEquals(View.GONE, visibility());
	}

	@Test
	public void theReadyBannerMovesTheMenusLowerButtonsUp() {
		Game game = Game.start();
		assertEquals(352f, drawnY(251), 0f);
		assertEquals(402f, drawnY(250), 0f);
		// Once the banner is not ready, sprite 251 moves from y 352 to 400, the 48 of
		// GameConfig.adHeight.
		Game.set(GameCore.adHelper, "ready", false);
		game.frames(1);
		assertEquals(400f, drawnY(251), 0f);
	}

	@Test
	public void moreGamesOpensItsScreenAndTheBannerComesBackOnceOnReturn() {
		Game game = Game.start();
		RelativeLayout layout = GameContext.app.getAdLayout();
		game.tap(160, 410);
		game.frames(40);
		assertEquals(MoreGames.class.getName(),
				shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, layout.indexOfChild(AdBanner.adView));
		assertEquals("MenuScreen", game.scene());

		// There are two pause and resume cycles. A child count of 2 afterwards shows the banner
		// was added back only once, not once per resume.
		game.controller.pause();
		game.controller.resume();
		game.frames(2);
		game.controller.pause();
		game.controller.resume();
		game.frames(2);
		assertTrue(layout.indexOfChild(AdBanner.adView) != -1);
		assertEquals(2, layout.getChildCount());
	}
}
