/*
 * Checks the world select and the level list, partly by writing records straight into SaveData.
 * Whether world 2 is locked is read from whether sprite 273 is drawn. List scrolling is read from
 * the level list's private scrollY, which is 0 at the first row and grows negative as the list
 * moves up.
 */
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
		// Sprite 273 drawn means world 2 is locked.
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
		// Levels 0 to 52 at three stars each make 159 stars, one short of 160.
		for (int level = 0; level < 53; level++) {
			SaveData.recordScore(level, 100, 3);
		}
		assertTrue(worldTwoLocked(game));
		// One more star makes 160 and opens world 2.
		SaveData.recordScore(53, 100, 1);
		assertFalse(worldTwoLocked(game));

		// After load, the assertions below turn on the level count. Index 97 makes a count of 98,
		// which is still locked; index 98 makes a count of 99, which opens world 2.
		SaveData.load();
		SaveData.recordScore(97, 100, 1);
		assertTrue(worldTwoLocked(game));
		SaveData.recordScore(98, 100, 1);
		assertFalse(worldTwoLocked(game));
		// Tapping world 2 now opens its list and sets worldId to 2.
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
		// Rows are 64 high from y 60. y 218 is 30 into row 2, which is locked, so the list stays.
		// y 154 is row 1 and starts level index 1.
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

		// Dragging 200 up leaves scrollY below -150 on release. The next 30 frames of fling carry
		// it further.
		drag(game, 400, 200);
		int released = (Integer) Game.get(list, "scrollY");
		assertTrue(released < -150);
		game.frames(30);
		int flung = (Integer) Game.get(list, "scrollY");
		assertTrue(flung < released);

		// Dragging down from the top stops at the first row.
		for (int i = 0; i < 3; i++) {
			drag(game, 100, 400);
		}
		game.frames(200);
		assertEquals(0, (int) (Integer) Game.get(list, "scrollY"));

		// Dragging up to the end stops with the last row's top at 429, where it is shown and starts.
		GameConfig.worldId = 1;
		// Index 98 makes a count of 99 and unlocks all 100 rows, so the list can reach its last
		// one.
		SaveData.recordScore(98, 100, 1);
		for (int i = 0; i < 20; i++) {
			drag(game, 440, 80);
		}
		game.frames(200);
		// At -5967, row 99's top is 60 + 99 * 64 - 5967 = 429.
		assertEquals(-5967, (int) (Integer) Game.get(list, "scrollY"));
		game.tap(150, 429 + 30);
		game.until("GameScene", 200);
		assertEquals(99, GameConfig.levelIndex);
	}

	/** Drags the list from y to y2 in steps of 20, a frame each, and lets go. */
	private static void drag(Game game, int y, int y2) {
		// y2 - y must be a multiple of 20, or at never meets y2 + step. Going from 400 to 200
		// sends ten moves, from 380 down to 200.
		int step = y2 > y ? 20 : -20;
		game.touch(MotionEvent.ACTION_DOWN, 150, y);
		game.frames(1);
		for (int at = y + step; at != y2 + step; at += step) {
			game.touch(MotionEvent.ACTION_MOVE, 150, at);
			game.frames(1);
		}
		game.touch(MotionEvent.ACTION_UP, 150, y2);
		game.frames(1);
	}
}
