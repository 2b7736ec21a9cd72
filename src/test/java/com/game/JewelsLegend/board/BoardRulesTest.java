/*
 * Checks the board's rules directly on a GemBoard and its MatchEngine, without running the app.
 * setUp builds a fresh GameCore and Graphics, lays out world 1's first level and clears the event
 * queue. It then fills every cell with a settled jewel, so each test starts from a board with no
 * run. The tests set kinds, powers or flags, call engine.update, handleCell or board.update, and
 * read the jewels' states and the posted events. Several tests call setUp again inside a loop to
 * start each case afresh.
 */
package com.game.JewelsLegend.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.JewelsLegend.Game;
import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.QueueEvent;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.Graphics;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's rules: neighbours, hit tests, runs, special powers, cell flags and the legend gem. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	private GemBoard board;
	private MatchEngine engine;

	@Before
	public void setUp() {
		new GameCore();
		GameContext.graphics = new Graphics(480);
		GameConfig.worldId = 1;
		GameConfig.levelIndex = 0;
		GameConfig.phase = 6;
		board = new GemBoard();
		// The engine is private to the board, so it is read by reflection.
		engine = (MatchEngine) Game.get(board, "matchEngine");
		board.grid.initLevel();
		GemBoard.cleared = false;
		GemBoard.levelDone = false;
		EventQueue.clear();
		EventQueue.snapshot();
		GameUtils.updateFrameTiming();
		// Settled jewels without two equal neighbours on any axis; kind 7 is left for the runs.
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				GemBoard.placeJewel(row, col, GemBoard.columnCenter(col), GemBoard.rowCenter(row, col),
						1 + (3 * row + 2 * col) % 6);
				GemBoard.cells[row][col].setState(1);
			}
		}
	}

	/** Gives n cells kind 7, from (row, col) on in direction dir, and returns them. */
	private int[][] run(int n, int dir, int row, int col) {
		int[][] cells = new int[n][];
		for (int i = 0; i < n; i++) {
			cells[i] = new int[] { row, col };
			GemBoard.cells[row][col].kind = 7;
			// The walk reads hover after each step. The axes used below keep it on the board.
			BoardUtil.stepNeighbor(dir, row, col);
			row = BoardUtil.hoverRow;
			col = BoardUtil.hoverCol;
		}
		return cells;
	}

	private static Jewel at(int[] cell) {
		return GemBoard.cells[cell[0]][cell[1]];
	}

	/** The cells whose jewels are clearing, as "row,col". */
	private static Set<String> clearing() {
		Set<String> cells = new HashSet<>();
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				if (GemBoard.hasState(row, col, 3)) {
					cells.add(row + "," + col);
				}
			}
		}
		return cells;
	}

	private static Set<String> cells(String... cells) {
		return new HashSet<>(Arrays.asList(cells));
	}

	@Test
	public void neighboursAndOppositesOnEvenAndOddColumns() {
		// These are the expected cells from (2, 2) and from (2, 3), indexed by direction.
		int[][] even = { {}, { 1, 2 }, { 1, 1 }, { 2, 1 }, { 3, 2 }, { 1, 3 }, { 2, 3 } };
		int[][] odd = { {}, { 1, 3 }, { 2, 2 }, { 3, 2 }, { 3, 3 }, { 2, 4 }, { 3, 4 } };
		for (int dir = 1; dir <= 6; dir++) {
			assertTrue(BoardUtil.stepNeighbor(dir, 2, 2));
			assertEquals(even[dir][0] + "," + even[dir][1], BoardUtil.hoverRow + "," + BoardUtil.hoverCol);
			assertTrue(BoardUtil.stepNeighbor(dir, 2, 3));
			assertEquals(odd[dir][0] + "," + odd[dir][1], BoardUtil.hoverRow + "," + BoardUtil.hoverCol);
		}
		// Up from the top row, left of column 0, and lower right from row 7 of odd column 5 into
		// row 8 all leave the board. Upper right from (0, 5) stays in row 0 at column 6.
		assertFalse(BoardUtil.stepNeighbor(1, 0, 3));
		assertFalse(BoardUtil.stepNeighbor(2, 0, 0));
		assertFalse(BoardUtil.stepNeighbor(6, 7, 5));
		assertTrue(BoardUtil.stepNeighbor(5, 0, 5));
		for (int[] pair : new int[][] { { 1, 4 }, { 2, 6 }, { 3, 5 } }) {
			assertTrue(BoardUtil.isPairedDirection(pair[0], pair[1]));
			assertTrue(BoardUtil.isPairedDirection(pair[1], pair[0]));
		}
		assertFalse(BoardUtil.isPairedDirection(2, 3));
		assertFalse(BoardUtil.isPairedDirection(1, 1));
	}

	@Test
	public void pickCellFindsTheCellUnderAPointAndNothingOffTheBoard() {
		assertTrue(BoardUtil.pickCell(GemBoard.columnCenter(3), GemBoard.rowCenter(2, 3)));
		assertEquals("2,3", BoardUtil.hoverRow + "," + BoardUtil.hoverCol);
		// Odd columns start 23 lower: the point at y 50 lies in row 0 of column 2, above column 3.
		assertTrue(BoardUtil.pickCell(100, 50));
		assertEquals("0,2", BoardUtil.hoverRow + "," + BoardUtil.hoverCol);
		assertFalse(BoardUtil.pickCell(150, 50));
		// This point lies seven 47-high rows below the first row's point in column 0, so it falls
		// in row 7.
		assertTrue(BoardUtil.pickCell(5, 38 + 7 * 47));
		assertEquals("7,0", BoardUtil.hoverRow + "," + BoardUtil.hoverCol);
		assertFalse(BoardUtil.pickCell(4, 100));
		// Column 7 lies past the board's side, and the next point, in row 8, lies past its foot.
		assertFalse(BoardUtil.pickCell(5 + 7 * 42, 100));
		assertFalse(BoardUtil.pickCell(30, 38 + 8 * 47));
	}

	@Test
	public void aRunOfThreeClearsOnEachAxis() {
		// Each axis is a direction, a start row and a start column: down from (1, 3), lower right
		// from (1, 1) and lower left from (1, 5).
		for (int[] axis : new int[][] { { 4, 1, 3 }, { 6, 1, 1 }, { 3, 1, 5 } }) {
			setUp();
			int[][] run = run(3, axis[0], axis[1], axis[2]);
			engine.update();
			for (int[] cell : run) {
				assertEquals(3, at(cell).state);
			}
			assertEquals(3, clearing().size());
		}
	}

	@Test
	public void aRunOfFourMakesItsFirstJewelSpecialOnEachAxis() {
		for (int[] axis : new int[][] { { 4, 1, 3 }, { 6, 1, 1 }, { 3, 1, 5 } }) {
			setUp();
			int[][] run = run(4, axis[0], axis[1], axis[2]);
			engine.update();
			// The run's first jewel stays settled with power 1, while the other three clear.
			assertEquals(1, at(run[0]).state);
			assertEquals(1, at(run[0]).power);
			assertEquals(3, clearing().size());
		}
	}

	@Test
	public void aRunOfFiveMakesAColourBombOnEachAxis() {
		for (int[] axis : new int[][] { { 4, 1, 3 }, { 6, 1, 1 }, { 3, 1, 5 } }) {
			setUp();
			int[][] run = run(5, axis[0], axis[1], axis[2]);
			engine.update();
			// The first jewel becomes kind 8, and the four others clear.
			assertEquals(8, at(run[0]).kind);
			assertEquals(4, clearing().size());
		}
	}

	@Test
	public void eachSpecialPowerClearsItsReach() {
		// Reach from (3, 3), an odd column: power 1 clears the jewel and its six neighbours, 2
		// clears the jewel alone, 3 the whole column, and 4 and 5 the two diagonals through it.
		String[][] reach = {
				{ "3,3", "2,3", "4,3", "3,2", "4,2", "3,4", "4,4" },
				{ "3,3" },
				{ "0,3", "1,3", "2,3", "3,3", "4,3", "5,3", "6,3", "7,3" },
				{ "2,6", "2,5", "3,4", "3,3", "4,2", "4,1", "5,0" },
				{ "2,0", "2,1", "3,2", "3,3", "4,4", "4,5", "5,6" } };
		for (int power = 1; power <= 5; power++) {
			setUp();
			GemBoard.cells[3][3].power = power;
			board.handleCell(3, 3);
			assertEquals("power " + power, cells(reach[power - 1]), clearing());
		}
	}

	@Test
	public void eachLevelHasLayeredCellsAndTheFlagsComeInAtTheirLevels() {
		// Each row gives the world, the level index, and whether blast and bomb flags are
		// expected.
		int[][] worldLevelBlastBomb = { { 1, 0, 0, 0 }, { 1, 14, 0, 0 }, { 1, 15, 1, 0 }, { 1, 22, 1, 1 }, { 2, 0, 1, 1 } };
		for (int[] level : worldLevelBlastBomb) {
			GameConfig.worldId = level[0];
			GameConfig.levelIndex = level[1];
			board.grid.initLevel();
			int layered = 0;
			int blast = 0;
			int bomb = 0;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 7; col++) {
					layered += board.grid.isPlain(row, col) ? 0 : 1;
					blast += board.grid.hasBlastFlag(row, col) ? 1 : 0;
					bomb += board.grid.hasBombFlag(row, col) ? 1 : 0;
				}
			}
			assertTrue(layered > 0);
			assertEquals(level[2] == 1, blast > 0);
			assertEquals(level[3] == 1, bomb > 0);
		}
		GameConfig.levelIndex = 0;
		board.grid.initLevel();
		int first = 0;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				first += board.grid.isPlain(row, col) ? 0 : 1;
				// Level index 0 gives depth 1, so one damage leaves every cell plain.
				board.grid.damage(row, col);
				assertTrue(board.grid.isPlain(row, col));
			}
		}
		// Index 90 takes 30 tries against 8, so more cells end up layered.
		GameConfig.levelIndex = 90;
		board.grid.initLevel();
		int late = 0;
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				late += board.grid.isPlain(row, col) ? 0 : 1;
			}
		}
		assertTrue(late > first);
	}

	@Test
	public void aBombFlagMatchesNothingAndABlastFlagIsNeverSwappedIn() {
		GameConfig.worldId = 2;
		board.grid.initLevel();
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				int kind = GemBoard.cells[row][col].kind;
				boolean bomb = board.grid.hasBombFlag(row, col);
				boolean blast = board.grid.hasBlastFlag(row, col);
				// A bomb flag hides the kind from kindAt, and either flag hides it from
				// freeKindAt.
				assertEquals(bomb ? -1 : kind, board.kindAt(row, col));
				assertEquals(bomb || blast ? -1 : kind, board.freeKindAt(row, col));
				assertEquals(!bomb && !blast, board.grid.isMovable(row, col));
				if (bomb || blast) {
					board.handleCell(row, col);
					assertEquals(0, board.grid.getFlag(row, col));
				}
			}
		}
	}

	@Test
	public void aFlaggedLevelFillsEveryCellAndItsLayersAndFlagsBreakWithEffects() {
		GameConfig.worldId = 2;
		GameConfig.mode = 2;
		board.grid.initLevel();
		EffectPool.releaseAll();
		board.startLevel();
		// 56 calls reveal every cell. board.update then runs until the board settles, for at most
		// 3000 frames.
		for (int i = 0; i < 56; i++) {
			board.grid.drawAndTick();
		}
		for (int i = 0; i < 3000 && !PlayTest.settled(); i++) {
			board.update();
		}
		assertTrue(PlayTest.settled());

		// Two layers deep: the first clearing breaks one with debris, the second a flash; a flag
		// falls off once.
		setUp();
		GameConfig.worldId = 2;
		// Index 40 gives depth 2, so a layered cell breaks over two clearings.
		GameConfig.levelIndex = 40;
		board.grid.initLevel();
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				int flag = board.grid.getFlag(row, col);
				boolean layered = !board.grid.isPlain(row, col);
				GameCore.eventQueue.clear();
				board.handleCell(row, col);
				// The state goes back to settled so that the second handleCell acts on the cell
				// again.
				GemBoard.cells[row][col].setState(1);
				board.handleCell(row, col);
				assertEquals(layered ? "49 0,50 0," : "", effects(row, col, 49, 50));
				// The flag's sprite is 44 + flag: 45 for blast and 46 for bomb.
				assertEquals(flag == 0 ? "" : "102 " + (44 + flag) + ",", effects(row, col, 102));
			}
		}
	}

	/** The events of the given ids posted at the cell's centre, as "id value,". */
	private static String effects(int row, int col, int... ids) {
		String posted = "";
		for (int i = 0; i < GameCore.eventQueue.getCount(); i++) {
			QueueEvent event = GameCore.eventQueue.getEvent(i);
			// binarySearch needs the ids in ascending order, as every call here passes them.
			if (Arrays.binarySearch(ids, event.getId()) >= 0 && event.getX() == GemBoard.columnCenter(col)
					&& event.getY() == GemBoard.rowCenter(row, col)) {
				posted += event.getId() + " " + event.getValue() + ",";
			}
		}
		return posted;
	}

	@Test
	public void theLegendGemEndsTheLevelOnlyAtTheBottomOfItsColumn() {
		// All 56 cells are revealed first, because drawAndTick gates play.
		for (int i = 0; i < 56; i++) {
			board.grid.drawAndTick();
		}
		GemBoard.legendReleased = true;
		// Column 4 is still full below, so for these 10 updates the gem cannot reach its foot and
		// the level stays open.
		board.dropLegendGem(2, 4, 0);
		for (int i = 0; i < 10; i++) {
			board.update();
		}
		assertFalse(GemBoard.levelDone);
		for (int row = 3; row < 8; row++) {
			// Emptying rows 3 to 7 of column 4 lets the gem fall to row 7, the column's lowest
			// cell.
			GemBoard.removeJewel(row, 4);
		}
		for (int i = 0; i < 60 && !GemBoard.levelDone; i++) {
			board.update();
		}
		assertTrue(GemBoard.levelDone);
		// The gem is taken off and every jewel left clears.
		assertTrue(GemBoard.cells[7][4] == null);
		// 55 is every cell except the gem's.
		assertEquals(55, clearing().size());
	}
}
