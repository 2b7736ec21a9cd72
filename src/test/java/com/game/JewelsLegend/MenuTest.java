/*
 * Checks the main menu's buttons by tapping their canvas points on a freshly started app: Play,
 * Help, Rate, and the music and sound switches. The last test ends the app with Back and starts it
 * again, so the second start has to read the switches from the save.
 */
package com.game.JewelsLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.JewelsLegend.data.SaveData;
import com.rabbit.gbd.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu (job 2), the help panel (job 3) and the switches kept in the save (job 11). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void playOpensTheWorldSelect() {
		Game game = Game.start();
		game.tap(160, 340);
		game.until("LevelScreen", 200);
	}

	@Test
	public void helpSlidesInAndItsButtonReturnsToTheMenu() {
		Game game = Game.start();
		// The banner is ready, so the lower buttons stand 48 higher: Help at (30, 402).
		game.tap(30, 402);
		game.until("HelpScene", 200);
		assertEquals("help_a.tex", GameContext.graphics.texture);
		game.frames(30);
		game.tap(80, 468);
		game.until("MenuScreen", 200);
	}

	@Test
	public void rateOpensTheMarketPageAndIsRemembered() {
		Game game = Game.start();
		game.tap(30, 352);
		game.frames(20);
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.game.JewelsLegend", intent.getDataString());
		// A Rate tap records rateChoice 1.
		assertEquals(1, SaveData.rateChoice);
	}

	@Test
	public void togglesSwitchTheAudioAndBackSavesThemForTheNextStart() {
		Game game = Game.start();
		// The switches are on the right: music at y 352 and sound at y 402.
		game.tap(290, 352);
		game.frames(20);
		assertFalse(GameContext.audio.isMusicEnabled());
		assertNull(GameContext.audio.music);
		game.tap(290, 402);
		game.frames(20);
		assertFalse(GameContext.audio.isSoundEnabled());
		game.back();
		// Back finishes the activity within up to 200 frames. close then ends the frame loop
		// before the next start.
		for (int i = 0; i < 200 && !game.activity.isFinishing(); i++) {
			game.frames(1);
		}
		assertTrue(game.activity.isFinishing());
		game.close();

		Game.start();
		assertFalse(GameContext.audio.isMusicEnabled());
		assertFalse(GameContext.audio.isSoundEnabled());
		assertNull(GameContext.audio.music);
	}
}
