/*
 * Maps the hexagonal board's cells to their neighbours, to angles and to canvas points, and loads
 * the board's sprites. stepNeighbor and pickCell return their cell through the shared hoverRow and
 * hoverCol fields, not through a return value. A caller must read those two fields right after the
 * call, before another call moves them. The boolean returned only tells whether that cell lies on
 * the 8-row, 7-column board.
 */
package com.game.JewelsLegend.board;

import com.rabbit.gbd.GameContext;

/**
 * Neighbours, directions and hit tests of the hexagonal 8 by 7 board, whose odd columns sit half
 * a cell lower. Directions: 1 up, 4 down, 2 and 3 the upper and lower left neighbours, 5 and 6
 * the upper and lower right ones.
 */
public final class BoardUtil {

	/** The cell that the last stepNeighbor or pickCell reached; it may lie off the board. */
	public static int hoverRow;
	public static int hoverCol;

	/** Index: a direction; value: its opposite. */
	private static final int[] opposite = { 0, 4, 6, 5, 1, 3, 2 };

	/** Moves hover to the neighbour of (row, col) in dir and returns whether it lies on the board. */
	public static boolean stepNeighbor(int dir, int row, int col) {
		// In an even column the left and right neighbours are (r - 1) and r, in an odd one r and
		// (r + 1).
		int lower = GemBoard.isOdd(col) ? 1 : 0;
		switch (dir) {
		case 1:
			row--;
			break;
		case 4:
			row++;
			break;
		case 2:
			row += lower - 1;
			col--;
			break;
		case 3:
			row += lower;
			col--;
			break;
		case 5:
			row += lower - 1;
			col++;
			break;
		case 6:
			row += lower;
			col++;
			break;
		}
		// Hover is set even off the board, so a walk can keep reading it. A dir outside 1 to 6
		// leaves the cell as it was and reports (row, col) itself.
		hoverRow = row;
		hoverCol = col;
		return row >= 0 && row < 8 && col >= 0 && col < 7;
	}

	/** True when b is a's opposite: 1 and 4, 2 and 6, 3 and 5. */
	public static boolean isPairedDirection(int a, int b) {
		// An index outside 0 to 6 throws, and 0 maps to itself.
		return opposite[a] == b;
	}

	/**
	 * The angle in radians (y down) from a cell to its neighbour in dir: cells are 42 apart across
	 * and 47 down, so a side neighbour lies 23.5 up or down.
	 */
	public static double directionAngle(int dir) {
		switch (dir) {
		case 1:
			return -Math.PI / 2;
		case 4:
			return Math.PI / 2;
		case 2:
			return Math.atan2(-23.5, -42);
		case 3:
			return Math.atan2(23.5, -42);
		case 5:
			return Math.atan2(-23.5, 42);
		// Direction 6, and any value not listed above, takes the lower right angle.
		default:
			return Math.atan2(23.5, 42);
		}
	}

	/** Moves hover to the cell under the canvas point (x, y); false when it lies off the board. */
	public static boolean pickCell(int x, int y) {
		// These checks come before the divisions, because integer division truncates toward zero:
		// a point just left of the board or above a column would otherwise land in column 0 or row
		// 0.
		if (x < GemBoard.columnLeft(0)) {
			return false;
		}
		int col = (x - GemBoard.columnLeft(0)) / 42;
		// Example: x of 5 + 7 * 42 divides to column 7 and is refused here.
		if (col > 6 || y < GemBoard.rowTop(0, col)) {
			return false;
		}
		hoverRow = (y - GemBoard.rowTop(0, col)) / 47;
		hoverCol = col;
		return hoverRow < 8;
	}

	/** Loads the sprites the board draws, which the logo leaves out (it loads 0 to 39). */
	public static void initSprite() {
		// Ids 40 to 535 are each loaded once, and finishSpriteLoading runs after the last.
		for (int i = 40; i < 536; i++) {
			GameContext.graphics.loadSprite(i);
		}
		GameContext.graphics.finishSpriteLoading();
	}
}
