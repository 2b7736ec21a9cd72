/*
 * Robolectric tests that start the game, open the first level and drive it only through taps,
 * touch events, the back key, activity pause and single frame steps. After each step they check
 * the static state the game leaves in GemBoard, GameConfig, SaveData and the timer classes. Every
 * test begins with play(), which waits for a full, still board. Tests that need a known board then
 * call pattern() before any input, since it only rewrites the kinds and powers of jewels already
 * in place. Clock-driven waits are cut short by moving stored timestamps back through Game.set
 * instead of sleeping.
 */
package com.game.JewelsLegend.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.game.JewelsLegend.Game;
import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.ads.AdBanner;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.gameplay.CountdownBar;
import com.game.JewelsLegend.gameplay.IdleTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level played by touch (job 6), its results (7), time out (8), pause (9) and the rate prompt (10). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** Starts the first level from the list and runs it until the board is full and still. */
	private static Game play() {
		Game game = Game.start();
		game.toFirstLevel();
		settle(game);
		return game;
	}

	private static void settle(Game game) {
		// Steps one frame at a time, at most 1200, and stops as soon as phase is 6 and every cell
		// is settled.
		for (int i = 0; i < 1200 && !(GameConfig.phase == 6 && settled()); i++) {
			game.frames(1);
		}
		// Only settled() is asserted, so if the cap is reached with a still board in another phase
		// the helper still returns.
		assertTrue(settled());
	}

	/** Whether every cell holds a settled jewel. */
	static boolean settled() {
		for (Jewel[] row : GemBoard.cells) {
			for (Jewel jewel : row) {
				// A null cell or any state other than 1 makes the whole board count as not
				// settled.
				if (jewel == null || jewel.state != 1) {
					return false;
				}
			}
		}
		return true;
	}

	/** Gives the board kinds without two equal neighbours on any axis, and no special powers. */
	private static void pattern() {
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				// Kinds run 1 to 6. Row neighbours differ by 2 mod 6 and column neighbours by 3:
				// row 4 gives kind 3 at col 4 (20 % 6 = 2) and kind 1 at col 3 (18 % 6 = 0). So no
				// swap of neighbours lines up three equal kinds, and a vertical swap makes at most
				// a pair.
				GemBoard.cells[row][col].kind = 1 + (3 * row + 2 * col) % 6;
				GemBoard.cells[row][col].power = 0;
			}
		}
	}

	private static GemBoard board() {
		// Reaches the board by field name: the screen manager's gameScene, then that scene's
		// board.
		return (GemBoard) Game.get(Game.get(GameCore.screenManager, "gameScene"), "board");
	}

	private static float x(int col) {
		return GemBoard.columnCenter(col);
	}

	private static float y(int row, int col) {
		return GemBoard.rowCenter(row, col);
	}

	/** Breaks every layered cell, then lets the legend gem fly in and clears the jewels below it. */
	private static void completeLevel(Game game) {
		CellGrid grid = board().grid;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				// Damages a cell until isPlain reports true, so cells with several layers are
				// broken fully.
				while (!grid.isPlain(row, col)) {
					grid.damage(row, col);
				}
			}
		}
		// Waits up to 400 frames for a kind 9 jewel; gemCol gives the column of the first one
		// found from the top row down.
		for (int i = 0; i < 400 && gemCol() == -1; i++) {
			game.frames(1);
		}
		int col = gemCol();
		assertTrue(col != -1);
		// Starting at the bottom row, removes every cell below the lowest kind 9 jewel in that
		// column, calling removeJewel on empty cells too.
		for (int row = 7; GemBoard.cells[row][col] == null || GemBoard.cells[row][col].kind != 9; row--) {
			GemBoard.removeJewel(row, col);
		}
		// Steps at most 900 frames while phase stays 6; levelDone must be set once it leaves.
		for (int i = 0; i < 900 && GameConfig.phase == 6; i++) {
			game.frames(1);
		}
		assertTrue(GemBoard.levelDone);
	}

	private static int gemCol() {
		for (Jewel[] row : GemBoard.cells) {
			for (int col = 0; col < 7; col++) {
				if (row[col] != null && row[col].kind == 9) {
					return col;
				}
			}
		}
		return -1;
	}

	@Test
	public void tappingAJewelThenANeighbourSwapsThemAndARunOfThreeClearsAndScores() {
		Game game = play();
		pattern();
		// Kind 7 lies outside pattern's 1 to 6, so these three match only each other. Swapping
		// (4,4) with (4,3) puts a 7 under those at (2,3) and (3,3), making a run down column 3.
		GemBoard.cells[2][3].kind = 7;
		GemBoard.cells[3][3].kind = 7;
		GemBoard.cells[4][4].kind = 7;
		Jewel top = GemBoard.cells[2][3];
		Jewel moved = GemBoard.cells[4][4];
		Jewel other = GemBoard.cells[4][3];
		// The sum is compared, so a gain in either score or bonusPoints passes.
		int points = GameConfig.score + GameConfig.bonusPoints;

		game.tap(x(4), y(4, 4));
		game.tap(x(3), y(4, 3));
		game.frames(20);
		// Twenty frames on, the jewel from (4,3) stands at (4,4), and both the top and the moved
		// jewel of the run report state 3.
		assertSame(other, GemBoard.cells[4][4]);
		assertEquals(3, top.state);
		assertEquals(3, moved.state);
		game.frames(40);
		assertNotSame(top, GemBoard.cells[2][3]);
		assertTrue(GameConfig.score + GameConfig.bonusPoints > points);
	}

	@Test
	public void aSwipedSwapThatMakesNoRunSwapsBack() {
		Game game = play();
		pattern();
		Jewel first = GemBoard.cells[4][4];
		Jewel second = GemBoard.cells[4][3];
		// A press on (4,4) and a move to the centre of (4,3), one frame apart, swap by swipe;
		// pattern() ensures no run forms.
		game.touch(MotionEvent.ACTION_DOWN, x(4), y(4, 4));
		game.frames(1);
		game.touch(MotionEvent.ACTION_MOVE, x(3), y(4, 3));
		game.frames(10);
		// Ten frames in, the jewels have traded places; twenty more and both are back, at rest in
		// state 1.
		assertSame(first, GemBoard.cells[4][3]);
		game.frames(20);
		assertSame(first, GemBoard.cells[4][4]);
		assertSame(second, GemBoard.cells[4][3]);
		assertEquals(1, first.state);
		assertEquals(1, second.state);
	}

	@Test
	public void aBoardWithoutAMoveIsRefilled() {
		Game game = play();
		pattern();
		// A swap that makes no run moves jewels, after which the board looks for a move again.
		game.touch(MotionEvent.ACTION_DOWN, x(4), y(4, 4));
		game.frames(1);
		game.touch(MotionEvent.ACTION_MOVE, x(3), y(4, 3));
		Jewel old = GemBoard.cells[4][4];
		// Up to 200 frames for GemBoard.paused to turn on, then up to 600 for it to turn off
		// again.
		for (int i = 0; i < 200 && !GemBoard.paused; i++) {
			game.frames(1);
		}
		assertTrue(GemBoard.paused);
		for (int i = 0; i < 600 && GemBoard.paused; i++) {
			game.frames(1);
		}
		assertFalse(GemBoard.paused);
		settle(game);
		// The jewel read before any frame ran no longer stands at (4,4) after the refill.
		assertNotSame(old, GemBoard.cells[4][4]);
	}

	@Test
	public void theLegendGemAtTheBottomCompletesTheLevelAndTheResultsAreSaved() {
		Game game = play();
		completeLevel(game);
		// Waits up to 900 frames for id 382 to be drawn after the level ends.
		for (int i = 0; i < 900 && !game.drawn(382); i++) {
			game.frames(1);
		}
		assertEquals(10, GameConfig.phase);
		assertEquals(View.GONE, AdBanner.adView.getVisibility());
		assertTrue(game.drawn(376) && game.drawn(377) && game.drawn(378) && game.drawn(379));
		// SaveData must give 1 for getLevelCount(1), plus a best above 0 and 1 to 3 stars for
		// index 0.
		assertEquals(1, SaveData.getLevelCount(1));
		assertTrue(SaveData.getBest(0) > 0);
		assertTrue(SaveData.getStars(0) >= 1 && SaveData.getStars(0) <= 3);
		game.frames(20);
		// Taps are in canvas units on a 320-wide canvas; this one must move on to levelIndex 1 in
		// phase 5.
		game.tap(160, 385);
		game.frames(20);
		assertEquals(1, GameConfig.levelIndex);
		assertEquals(5, GameConfig.phase);
	}

	@Test
	public void whenTimeRunsOutTheBoardIsClearedAwayAndLevelsIsOffered() throws Exception {
		Game game = play();
		// The countdown reads the wall clock: move its start back past the level's time.
		Game.set(CountdownBar.class, "tBegin", (Long) Game.get(CountdownBar.class, "tBegin") - 300000L);
		// Steps up to 300 frames until phase 11; by then cleared must be set and every cell null.
		for (int i = 0; i < 300 && GameConfig.phase != 11; i++) {
			game.frames(1);
		}
		assertTrue(GemBoard.cleared);
		for (Jewel[] row : GemBoard.cells) {
			for (Jewel jewel : row) {
				assertNull(jewel);
			}
		}
		game.frames(30);
		assertTrue(game.drawn(423) && game.drawn(383) && game.drawn(384));
		game.tap(160, 322);
		game.until("LevelScene", 200);
	}

	@Test
	public void thePauseButtonTheBackKeyAndPausingTheAppOpenThePauseMenu() {
		Game game = play();
		// (295, 19) is near the top right of the canvas; the tap must bring phase 9.
		game.tap(295, 19);
		game.frames(20);
		assertEquals(9, GameConfig.phase);
		// A minute in the pause menu, without waiting: it costs the level no time after Resume.
		long left = (Long) Game.get(CountdownBar.class, "remainingTime");
		// Both stored times go back 60000 ms, as if a minute passed with the menu open.
		for (String field : new String[] { "tBegin", "lastTime" }) {
			Game.set(CountdownBar.class, field, (Long) Game.get(CountdownBar.class, field) - 60000L);
		}
		game.tap(160, 190);
		game.frames(20);
		assertEquals(6, GameConfig.phase);
		// After Resume, remainingTime must have dropped by less than 30000 ms, so the shifted
		// minute is not charged in full.
		assertTrue(left - (Long) Game.get(CountdownBar.class, "remainingTime") < 30000L);

		// From phase 6 the back key must open the pause menu again.
		game.back();
		game.frames(20);
		assertEquals(9, GameConfig.phase);
		// Going to help and back must return to GameScene with phase still 9.
		game.tap(80, 400);
		game.until("HelpScene", 200);
		game.frames(30);
		game.tap(80, 468);
		game.until("GameScene", 200);
		assertEquals(9, GameConfig.phase);
		game.tap(160, 190);
		game.frames(20);
		assertEquals(6, GameConfig.phase);

		// Pausing and resuming the activity through its controller must show phase 9 two frames
		// later.
		game.controller.pause();
		game.controller.resume();
		game.frames(2);
		assertEquals(9, GameConfig.phase);
		game.tap(160, 330);
		game.until("LevelScene", 200);
	}

	@Test
	public void afterThirtyMinutesTheRatePromptOffersTheMarketPage() {
		Game game = play();
		// Moves the idle timer's start 31 minutes (1,860,000 ms) back, past thirty minutes.
		Game.set(IdleTimer.class, "beginTime", System.currentTimeMillis() - 31 * 60 * 1000L);
		completeLevel(game);
		for (int i = 0; i < 600 && GameConfig.phase != 13; i++) {
			game.frames(1);
		}
		game.frames(2);
		assertTrue(game.drawn(386));
		game.tap(100, 340);
		game.frames(20);
		// The shadow records the intent the activity started after the tap.
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.game.JewelsLegend", intent.getDataString());
		assertEquals(1, SaveData.rateChoice);
		assertEquals(10, GameConfig.phase);
	}
}
