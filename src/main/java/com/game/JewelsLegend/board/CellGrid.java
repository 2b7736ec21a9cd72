/*
 * Holds one level's layout for the 8 by 7 board: its cells, their breakable layers and their blast
 * or bomb flags. initLevel builds the layout from a seeded Random, and drawAndTick draws it.
 * GemBoard reads the layout through isPlain, the flag tests and isMovable, and breaks it through
 * damage and clearFlag. Those two post their effects to GameCore.eventQueue at the cell's centre.
 * initLevel must run before drawAndTick, since it resets the reveal counter that drawAndTick
 * advances and that gates play.
 */
package com.game.JewelsLegend.board;

import java.util.Random;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.rabbit.gbd.GameContext;

/**
 * The board's cells for a level: whether each exists, its layers left to break, and its flag. A
 * blast-flagged cell's jewel stays put and is never swapped in; a bomb-flagged cell's jewel
 * matches nothing. Clearing the jewel on a flagged cell removes the flag.
 */
public final class CellGrid {
	/**
	 * These are the flag values stored in flags. 0 means no flag, and flagFrames is indexed by the
	 * value minus 1.
	 */
	private static final int BLAST = 1;
	private static final int BOMB = 2;
	/** Cell sprites: plain, then one, two and three or more layers left. */
	private static final int[] cellFrames = { 41, 42, 43, 44 };
	/** Flag sprites: blast, bomb. */
	private static final int[] flagFrames = { 45, 46 };

	private final boolean[][] exists = new boolean[8][7];
	private final int[][] layers = new int[8][7];
	private final int[][] flags = new int[8][7];
	/** Cells shown so far in row-major order; the board may act once all have appeared. */
	private int shown;

	/**
	 * Lays out the level of GameConfig's world and level index. Every cell exists. Each level has
	 * layered cells to break, up to 8 on the first and one more every fourth level, one layer deep and one
	 * more every 34 levels. Blast flags come in at world 1's level index 15 and bomb flags at 22,
	 * where GemBoard shows their tips; world 2 has both from its first level.
	 */
	public final void initLevel() {
		int level = GameConfig.levelIndex;
		// The seed comes from world and level, so a level always gets the same layers and flags:
		// world 1, index 15 uses seed 115.
		Random layout = new Random(GameConfig.worldId * 100 + level);
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 7; col++) {
				exists[row][col] = true;
				layers[row][col] = 0;
				flags[row][col] = 0;
			}
		}
		// Index 40 gives depth 2, and index 90 gives depth 3.
		int depth = 1 + level / 34;
		// Each try picks a random cell. A cell that is already layered is skipped without a retry,
		// so index 0 makes at most 8 layered cells and index 90, with 30 tries, at most 30.
		for (int n = 8 + level / 4; n > 0; n--) {
			int row = layout.nextInt(8);
			int col = layout.nextInt(7);
			if (layers[row][col] != 0) {
				continue;
			}
			layers[row][col] = depth;
		}
		boolean worldOne = GameConfig.worldId == 1;
		// This gives two flags of each kind up to index 49, and three from index 50 on.
		int flagCount = 2 + level / 50;
		if (!worldOne || level >= 15) {
			placeFlags(layout, BLAST, flagCount);
		}
		if (!worldOne || level >= 22) {
			// Bombs are placed after blasts, so they pass over cells that are already
			// blast-flagged.
			placeFlags(layout, BOMB, flagCount);
		}
		shown = 0;
	}

	/**
	 * Flags plain cells below the top two rows. A blast flag goes only on a column's lowest cell,
	 * layered or not: its jewel stays put and none falls past it, so no cell may lie below it.
	 */
	private void placeFlags(Random layout, int flag, int count) {
		// The loop draws until count flags are placed. A pick that hits an unsuitable cell costs
		// nothing and is simply drawn again.
		while (count > 0) {
			int col = layout.nextInt(7);
			// Every cell exists after initLevel, so the blast row is always 7. Bombs go on rows 2
			// to 7.
			int row = flag == BLAST ? findBottomCell(col) : 2 + layout.nextInt(6);
			if ((layers[row][col] == 0 || flag == BLAST) && flags[row][col] == 0) {
				flags[row][col] = flag;
				count--;
			}
		}
	}

	public final boolean isEmpty(int row, int col) {
		return !exists[row][col];
	}

	public final boolean isPlain(int row, int col) {
		return layers[row][col] == 0;
	}

	/** Breaks one layer of the cell, when it has any left: debris while layers remain, else a flash. */
	public final void damage(int row, int col) {
		// A plain cell posts nothing.
		if (layers[row][col] > 0) {
			layers[row][col]--;
			// The event depends on what is left after the decrement: 2 layers become 1 and post
			// 49, while 1 becomes 0 and posts 50.
			GameCore.eventQueue.addEvent(layers[row][col] > 0 ? 49 : 50, 0, 0, GemBoard.columnCenter(col),
					GemBoard.rowCenter(row, col));
		}
	}

	public final boolean hasBlastFlag(int row, int col) {
		return flags[row][col] == BLAST;
	}

	public final boolean hasBombFlag(int row, int col) {
		return flags[row][col] == BOMB;
	}

	/** Removes the cell's flag, when it has one, and lets its sprite fall off. */
	public final void clearFlag(int row, int col) {
		if (flags[row][col] != 0) {
			// The flag's own sprite, 45 or 46, is passed along so that the falling sprite matches
			// the drawn flag.
			GameCore.eventQueue.addEvent(102, flagFrames[flags[row][col] - 1], 0, GemBoard.columnCenter(col),
					GemBoard.rowCenter(row, col));
			flags[row][col] = 0;
		}
	}

	/** The cell's flag, 0 for none. */
	public final int getFlag(int row, int col) {
		return flags[row][col];
	}

	/** True for a cell whose jewel can be swapped. */
	public final boolean isMovable(int row, int col) {
		// This looks only at the cell, never at the state of the jewel on it.
		return exists[row][col] && flags[row][col] == 0;
	}

	/** The column's top cell, where the legend gem is dropped in; -1 for a column without cells. */
	public final int findTopCell(int col) {
		for (int row = 0; row < 8; row++) {
			if (exists[row][col]) {
				return row;
			}
		}
		return -1;
	}

	/** The column's lowest cell, the legend gem's goal; -1 for a column without cells. */
	public final int findBottomCell(int col) {
		for (int row = 7; row >= 0; row--) {
			if (exists[row][col]) {
				return row;
			}
		}
		return -1;
	}

	/**
	 * Draws the cells shown so far, one more each scaled frame, and returns whether all have
	 * appeared, so that the board may act.
	 */
	public final boolean drawAndTick() {
		if (shown < 56) {
			// The count is capped at 56, the number of cells, so the loop below never reads past
			// row 7.
			shown = Math.min(56, shown + GameUtils.scaleInt(1));
		}
		for (int i = 0; i < shown; i++) {
			// Cells are taken in row-major order: i = 10 is row 1, column 3.
			int row = i / 7;
			int col = i % 7;
			if (!exists[row][col]) {
				continue;
			}
			int x = GemBoard.columnCenter(col) + GameConfig.shakeX;
			int y = GemBoard.rowCenter(row, col) + GameConfig.shakeY;
			// Cells with 3 or more layers share the last sprite.
			GameContext.graphics.draw(cellFrames[Math.min(layers[row][col], 3)], x, y, 0);
			if (flags[row][col] != 0) {
				GameContext.graphics.draw(flagFrames[flags[row][col] - 1], x - 12, y - 14, 2);
			}
		}
		return shown == 56;
	}
}
