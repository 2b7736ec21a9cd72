/*
 * Starts the app and checks the main menu scene, its texture, the background music and sprite 243.
 * It then saves a screenshot to target/start.png.
 */
package com.game.JewelsLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rabbit.gbd.GameContext;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the view draw real pixels into the screenshot's bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Job 1: main starts the engine, the logo loads and fades to the main menu with music on. */
	@Test
	public void logoHandsOverToTheMainMenu() throws Exception {
		Game game = Game.start();
		assertEquals("MenuScreen", game.scene());
		assertEquals("menu.tex", GameContext.graphics.texture);
		assertEquals("audio/bgm_music.ogg", GameContext.audio.music);
		assertTrue(game.drawn(243));
		new File("target").mkdirs();
		game.screenshot("target/start.png");
		System.out.println("Scene reached: " + game.scene() + " (main menu), screenshot target/start.png");
	}
}
