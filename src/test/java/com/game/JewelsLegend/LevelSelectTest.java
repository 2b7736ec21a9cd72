package com.game.JewelsLegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.rabbit.gbd.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The world select (job 4) and the level list (job 5). */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {

	private static Game worldSelect() {
		Game game = Game.start();
		game.tap(160, 340);
		game.until("LevelScreen", 200);
		game.frames(40);
		return game;
	}

	/** Enters the world select anew, where the lock is worked out, and tells whether world 2 is locked. */
	private static boolean worldTwoLocked(Game game) {
		GameCore.screenManager.showScene(9);
		game.frames(40);
		return game.drawn(273);
	}

	@Test
	public void worldOneOpensItsListAndBackReturnsToTheMenu() {
		Game game = worldSelect();
		game.tap(160, 175);
		game.until("LevelScene", 200);
		assertEquals(1, GameConfig.worldId);
		game.frames(40);
		game.tap(256, 465);
		game.until("LevelScreen", 200);
		game.frames(40);
		game.tap(256, 465);
		game.until("MenuScreen", 200);
	}

	@Test
	public void worldTwoOpensAtNinetyNineLevelsOrOneHundredSixtyStarsOfWorldOne() {
		Game game = worldSelect();
		assertTrue(game.drawn(273));
		game.tap(160, 335);
		game.frames(40);
		assertEquals("LevelScreen", game.scene());

		GameConfig.worldId = 1;
		for (int level = 0; level < 53; level++) {
			SaveData.recordScore(level, 100, 3);
		}
		assertTrue(worldTwoLocked(game));
		SaveData.recordScore(53, 100, 1);
		assertFalse(worldTwoLocked(game));

		SaveData.load();
		SaveData.recordScore(97, 100, 1);
		assertTrue(worldTwoLocked(game));
		SaveData.recordScore(98, 100, 1);
		assertFalse(worldTwoLocked(game));
		game.tap(160, 335);
		game.until("LevelScene", 200);
		assertEquals(2, GameConfig.worldId);
	}

	@Test
	public void onlyUnlockedRowsStartALevel() {
		Game game = Game.start();
		GameConfig.worldId = 1;
		SaveData.recordScore(0, 100, 2);
		game.toLevelList();
		// A level count of 1 unlocks rows 0 and 1: two unlocked badges among the rows shown.
		int unlocked = 0;
		for (float[] entry : GameContext.graphics.drawList) {
			unlocked += (int) entry[0] == 282 ? 1 : 0;
		}
		assertEquals(2, unlocked);
		game.tap(150, 60 + 2 * 64 + 30);
		game.frames(40);
		assertEquals("LevelScene", game.scene());
		game.tap(150, 60 + 64 + 30);
		game.until("GameScene", 200);
		assertEquals(1, GameConfig.levelIndex);
	}

	@Test
	public void dragScrollsTheListAndAFlingCarriesOnWithinItsEnds() {
		Game game = Game.start();
		game.toLevelList();
		Object list = Game.get(GameCore.screenManager, "levelScene");

		game.touch(MotionEvent.ACTION_DOWN, 150, 400);
		game.frames(1);
		for (int y = 380; y >= 200; y -= 20) {
			game.touch(MotionEvent.ACTION_MOVE, 150, y);
			game.frames(1);
		}
		game.touch(MotionEvent.ACTION_UP, 150, 200);
		game.frames(1);
		int released = (Integer) Game.get(list, "scrollY");
		assertTrue(released < -150);
		game.frames(30);
		int flung = (Integer) Game.get(list, "scrollY");
		assertTrue(flung < released);

		// Dragging down from the top stops at the first row.
		for (int i = 0; i < 3; i++) {
			game.touch(MotionEvent.ACTION_DOWN, 150, 100);
			game.frames(1);
			for (int y = 120; y <= 400; y += 20) {
				game.touch(MotionEvent.ACTION_MOVE, 150, y);
				game.frames(1);
			}
			game.touch(MotionEvent.ACTION_UP, 150, 400);
			game.frames(1);
		}
		game.frames(200);
		assertEquals(0, (int) (Integer) Game.get(list, "scrollY"));
	}
}
