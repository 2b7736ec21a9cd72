/*
 * Drives play on a board of 8 rows by 7 columns. Taps and swipes fill one of two swap slots;
 * update slides the pair across, then resolveCell keeps the swap if a line forms or sends it back.
 * A timed full-board scan finds lines on three axes with markMatch and checkSpecial, and hands all
 * marked cells to GemBoard.handleCell together. On a settled board with no hint, a move search
 * marks one possible swap in hintCells. Each neighbour lookup leaves its result in
 * BoardUtil.hoverRow and hoverCol, which must be read before the next lookup.
 */
package com.game.JewelsLegend.board;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;

/**
 * GemBoard 匹配扫描引擎。
 * 负责棋盘上三个轴向（垂直 + 两条斜线）的匹配检测：
 *   - markMatch       向指定方向递归标记连续同色块
 *   - checkSpecial    提交一个方向上的匹配，4连、5连时做特殊处理
 *   - tryMatch        查找一次交换即可形成的匹配
 *   - tryBonusMatch   查找另一种一次交换即可形成的匹配
 *   - update          主循环：处理输入 + 扫描匹配 + 查找可走步 + 处理交换动画
 */
public final class MatchEngine {

	// 选中宝石的动画帧
	private static final int[] animFrames = new int[] {
		236, 237, 238, 239, 240, 241, 240, 239, 238, 237
	};

	// 扫描逻辑方向标识
	private final int up = 1;
	/**
	 * These codes are shared with selectTile and BoardUtil.stepNeighbor; resolveCell pairs them as
	 * 1/4, 2/6 and 5/3 to cover three axes.
	 */
	private final int upLeft = 2;
	private final int upRight = 5;
	private final int down = 4;
	private final int downLeft = 3;
	private final int downRight = 6;

	// 扫描上下文状态
	private int col;         // 当前扫描列
	/**
	 * row and col also serve as loop counters in resetFlags, clearMarked and initSwaps, so their
	 * values do not survive those calls.
	 */
	private int row;         // 当前扫描行
	private int matchColor;  // 当前匹配颜色
	private int direction;   // 当前扫描方向
	/**
	 * In markMatch it counts the starting cell; in resolveCell it counts only the neighbours on
	 * one axis.
	 */
	private int matchCount;  // 当前方向连续匹配数量
	private int swapIndex;   // 下一个可用的交换槽索引
	private int fromRow;     // 源行
	private int fromCol;     // 源列
	private int toRow;       // 目标行
	private int toCol;       // 目标列
	private int touchX;     // 触摸 X 坐标
	private int touchY;     // 触摸 Y 坐标
	/**
	 * Counts cells of the current run that an earlier run already marked; when it equals
	 * matchCount, checkSpecial skips the run.
	 */
	private int checkedCount; // 当前方向中已被标记过的单元格数
	/**
	 * resolveCell also zeroes it through resetFlags when a swap lands.
	 */
	private int timer;       // 匹配扫描计时器

	// 已标记匹配的标志板（true = 待消除）
	private boolean[][] marked = new boolean[8][7];
	private final int limit = 5;

	// 交换状态跟踪
	// 字段: [状态, 方向, 源行, 源列, 目标行, 目标列]
	// 状态值: 0 = 空闲, 1 = 已选中, 2 = 交换中, 3 = 换回中
	private int[][] swapState = new int[2][6];

	// 棋盘宝石数组引用
	private Jewel[][] tiles;
	// GemBoard 引用，用于调用棋盘操作
	private GemBoard game;

	public MatchEngine(GemBoard board) {
		tiles = GemBoard.cells;
		this.game = board;
	}

	// ===== 私有辅助方法 =====

	/** 清除指定的交换槽状态。 */
	private void clearSwap(int slot) {
		// Only the status is reset; update still reads the old coordinates of idle slots, which
		// start at 0.
		swapState[slot][0] = 0;
	}

	/**
	 * 处理瓦片的点击/拖拽选择。
	 * 管理先后选择两个相邻块并交换的流程。
	 */
	private void selectTile(int action, int targetRow, int targetCol) {
		// Only jewels in state 1 on cells whose grid flag is 0 can be picked; otherwise the
		// selection is left unchanged.
		if (tiles[targetRow][targetCol] == null
				|| tiles[targetRow][targetCol].state != 1
				|| game.grid.getFlag(targetRow, targetCol) != 0) {
			return;
		}

		// A slot that is still swapping (status 2 or 3) matches no case, so the input is ignored.
		switch (swapState[swapIndex][0]) {
		case 0: // 空闲 — 第一次点击
			// A swipe (16) cannot start a selection, but it can finish one in case 1.
			if (action != 16) {
				swapState[swapIndex][0] = 1; // 已选中第一个块
				swapState[swapIndex][2] = targetRow;
				swapState[swapIndex][3] = targetCol;
			}
			break;
		case 1: { // 第二次点击 — 检查相邻性
			int firstRow = swapState[swapIndex][2];
			int firstCol = swapState[swapIndex][3];
			int dir = -1;

			// Diagonal neighbours sit one column over: on the same row or the next row when
			// GemBoard.isOdd holds for the first column, otherwise on the same row or the previous
			// row. Example: first (2,3) with isOdd(3) true and target (3,2): firstCol equals
			// targetCol + 1 and firstRow equals targetRow - 1, so dir is 3.
			if (firstCol == targetCol && firstRow == targetRow + 1) {
				dir = 1; // 上方
			} else if (firstCol == targetCol
					&& firstRow == targetRow - 1) {
				dir = 4; // 下方
			} else if (GemBoard.isOdd(firstCol)) {
				if (firstCol == targetCol + 1 && firstRow == targetRow) {
					dir = 2; // 左上
				} else if (firstCol == targetCol + 1
						&& firstRow == targetRow - 1) {
					dir = 3; // 左下
				} else if (firstCol == targetCol - 1
						&& firstRow == targetRow) {
					dir = 5; // 右上
				} else if (firstCol == targetCol - 1
						&& firstRow == targetRow - 1) {
					dir = 6; // 右下
				}
			} else if (firstCol == targetCol + 1 && firstRow == targetRow + 1) {
				dir = 2;
			} else if (firstCol == targetCol + 1 && firstRow == targetRow) {
				dir = 3;
			} else if (firstCol == targetCol - 1 && firstRow == targetRow + 1) {
				dir = 5;
			} else if (firstCol == targetCol - 1 && firstRow == targetRow) {
				dir = 6;
			}

			// dir stays -1 for the same cell or a non-adjacent one, and the else branch moves the
			// selection there.
			if (dir != -1) {
				// 找到有效相邻块 — 执行交换
				swapState[swapIndex][0] = 2; // 交换中
				swapState[swapIndex][4] = targetRow;
				swapState[swapIndex][5] = targetCol;
				swapState[swapIndex][1] = dir;
				fromRow = swapState[swapIndex][2];
				fromCol = swapState[swapIndex][3];
				toRow = targetRow;
				toCol = targetCol;
				tiles[fromRow][fromCol].setState(2);
				tiles[toRow][toCol].setState(2);
				// The next input goes to the other slot, so a new selection can start while this
				// swap animates.
				swapIndex++;
			} else {
				// 点击不相邻 — 重新选择
				swapState[swapIndex][0] = 1;
				swapState[swapIndex][2] = targetRow;
				swapState[swapIndex][3] = targetCol;
			}
			break;
		}
		}
		swapIndex %= 2;
	}

	/**
	 * 检查指定瓦片是否构成三向直线匹配。
	 * 扫描 dir=1、dir=4（垂直）然后 dir=2、dir=6（对角），再尝试 dir=5、dir=3。
	 * 找到匹配时消除并处理该宝石。
	 */
	private boolean resolveCell(int row, int col) {
		// Each axis is scanned outward from the neighbours of the swapped cell, so the cell itself
		// is never marked and clearMarked hands only the neighbours to handleCell; the cell is
		// dealt with below according to the length.
		boolean matched = false;
		resetFlags();
		matchColor = tiles[row][col].kind;

		direction = 1;
		if (BoardUtil.stepNeighbor(direction, row, col)) {
			spreadMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
		}
		direction = 4;
		if (BoardUtil.stepNeighbor(direction, row, col)) {
			spreadMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
		}

		int best = 0;
		if (matchCount >= 2) {
			best = Math.max(matchCount, best);
			game.recordCombo();
			clearMarked();
		}

		resetFlags();
		matchColor = tiles[row][col].kind;

		direction = 2;
		if (BoardUtil.stepNeighbor(direction, row, col)) {
			spreadMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
		}
		direction = 6;
		if (BoardUtil.stepNeighbor(direction, row, col)) {
			spreadMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
		}

		if (matchCount >= 2) {
			best = Math.max(matchCount, best);
			game.recordCombo();
			clearMarked();
		}

		resetFlags();
		matchColor = tiles[row][col].kind;

		direction = 5;
		if (BoardUtil.stepNeighbor(direction, row, col)) {
			spreadMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
		}
		direction = 3;
		if (BoardUtil.stepNeighbor(direction, row, col)) {
			spreadMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
		}

		if (matchCount >= 2) {
			best = Math.max(matchCount, best);
			game.recordCombo();
			clearMarked();
		}

		// best is now 1 if no axis had two neighbours, otherwise at least 3. Example: one
		// neighbour up and two down give matchCount 3 and best 4, so the jewel is activated
		// instead of cleared.
		best++; // 加上非方向上的初始单元格

		if (best >= 2) {
			// When power is set, the jewel is handled whatever the length.
			if (tiles[row][col].power != 0) {
				// 解决正在变形动画中的瓦片
				game.handleCell(row, col);
				matched = true;
			} else if (best == 3) {
				// 3连：直接消除
				game.handleCell(row, col);
				matched = true;
			} else {
				if (best == 4) {
					// 4连：激活该宝石
					GemBoard.queueBonusBlasts(1);
					tiles[row][col].setState(1);
					tiles[row][col].activate();
				}
				if (best >= 5) {
					// 5连：在此处生成种类 8 的宝石
					GemBoard.queueBonusBlasts(2);
					GemBoard.removeJewel(row, col);
					GemBoard.placeJewel(row, col,
							GemBoard.columnCenter(col),
							GemBoard.rowCenter(row, col),
							8);
				}
				matched = true;
			}
		}
		return matched;
	}

	/**
	 * 尝试检测指定颜色在给定方向上的匹配。
	 */
	private boolean tryMatch(int color, int dir, int row, int col) {
		// Finds a swap that would line up three of color. The cell and its neighbour N1 in dir
		// must share color, the next cell N2 must be occupied and movable, and a neighbour of N2,
		// in a direction isPairedDirection allows, must have freeKindAt equal to color. Directions
		// are tried in the order 1, 2, 5, 4, 3, 6, and the first hit is hinted.
		boolean matched = false;
		if (BoardUtil.stepNeighbor(dir, row, col)
				&& game.kindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color
				&& BoardUtil.stepNeighbor(dir, BoardUtil.hoverRow, BoardUtil.hoverCol)
				&& tiles[BoardUtil.hoverRow][BoardUtil.hoverCol] != null
				&& game.grid.isMovable(BoardUtil.hoverRow, BoardUtil.hoverCol)) {
			// 相邻块同色，检查再下一格的其他邻居能否换入同色块
			int r = BoardUtil.hoverRow;
			// N2 is copied because every stepNeighbor call below overwrites hoverRow and hoverCol.
			int c = BoardUtil.hoverCol;
			if (!BoardUtil.isPairedDirection(dir, 1)
					&& BoardUtil.stepNeighbor(1, r, c)
					&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
				markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
				matched = true;
			} else if (!BoardUtil.isPairedDirection(dir, 2)
					&& BoardUtil.stepNeighbor(2, r, c)
					&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
				markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
				matched = true;
			} else if (!BoardUtil.isPairedDirection(dir, 5)
					&& BoardUtil.stepNeighbor(5, r, c)
					&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
				markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
				matched = true;
			} else if (!BoardUtil.isPairedDirection(dir, 4)
					&& BoardUtil.stepNeighbor(4, r, c)
					&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
				markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
				matched = true;
			} else if (!BoardUtil.isPairedDirection(dir, 3)
					&& BoardUtil.stepNeighbor(3, r, c)
					&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
				markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
				matched = true;
			} else if (!BoardUtil.isPairedDirection(dir, 6)
					&& BoardUtil.stepNeighbor(6, r, c)
					&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
				markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
				matched = true;
			}
		}
		return matched;
	}

	/**
	 * 沿指定方向循环传播标记。
	 * 更新 matchCount 和 marked[][] 标志。
	 */
	private void spreadMatch(int row, int col) {
		// Unlike markMatch, it marks each counted cell at once, with no length threshold. It stops
		// at an empty cell, a cell not in state 1, another colour, or when stepNeighbor finds no
		// next cell.
		while (true) {
			int color = game.kindAt(row, col);
			if (color == -1 || tiles[row][col].state != 1) {
				break; // 空单元格或非活跃 — 停止
			}
			if (matchColor == -1) {
				matchColor = color;
			}
			if (color != matchColor) {
				break; // 颜色不匹配 — 停止
			}
			matchCount++;
			marked[row][col] = true;

			if (!BoardUtil.stepNeighbor(direction, row, col)) {
				break;
			}
			row = BoardUtil.hoverRow;
			col = BoardUtil.hoverCol;
		}
	}

	/**
	 * 检查相邻格能否换入同色块，与再下一格的同色块连成匹配。
	 */
	private boolean tryBonusMatch(int color, int dir, int row, int col) {
		// Finds a swap that fills a gap. The cell and N2, two steps along dir, must share color,
		// the middle cell N1 must be occupied and movable, and a neighbour of N1 holding color
		// could move into it. The d != dir test keeps N2 itself out of the candidates.
		boolean matched = false;
		if (BoardUtil.stepNeighbor(dir, row, col)
				&& tiles[BoardUtil.hoverRow][BoardUtil.hoverCol] != null
				&& game.grid.isMovable(BoardUtil.hoverRow, BoardUtil.hoverCol)) {
			int r = BoardUtil.hoverRow;
			int c = BoardUtil.hoverCol;
			if (BoardUtil.stepNeighbor(dir, BoardUtil.hoverRow, BoardUtil.hoverCol)
					&& game.kindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {

				if (!BoardUtil.isPairedDirection(dir, 1) && dir != 1
						&& BoardUtil.stepNeighbor(1, r, c)
						&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
					markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
					matched = true;
				} else if (!BoardUtil.isPairedDirection(dir, 2) && dir != 2
						&& BoardUtil.stepNeighbor(2, r, c)
						&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
					markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
					matched = true;
				} else if (!BoardUtil.isPairedDirection(dir, 5) && dir != 5
						&& BoardUtil.stepNeighbor(5, r, c)
						&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
					markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
					matched = true;
				} else if (!BoardUtil.isPairedDirection(dir, 4) && dir != 4
						&& BoardUtil.stepNeighbor(4, r, c)
						&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
					markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
					matched = true;
				} else if (!BoardUtil.isPairedDirection(dir, 3) && dir != 3
						&& BoardUtil.stepNeighbor(3, r, c)
						&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
					markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
					matched = true;
				} else if (!BoardUtil.isPairedDirection(dir, 6) && dir != 6
						&& BoardUtil.stepNeighbor(6, r, c)
						&& game.freeKindAt(BoardUtil.hoverRow, BoardUtil.hoverCol) == color) {
					markPair(r, c, BoardUtil.hoverRow, BoardUtil.hoverCol);
					matched = true;
				}
			}
		}
		return matched;
	}

	/** 清除所有标记并重置匹配状态。 */
	private void resetFlags() {
		for (row = 0; row < 8; ++row) {
			for (col = 0; col < 7; ++col) {
				marked[row][col] = false;
			}
		}
		matchColor = -1;
		direction = -1;
		matchCount = 0;
		timer = 0;
		checkedCount = 0;
	}

	/**
	 * 沿特定方向递归标记匹配单元格。
	 * 已标记过的单元格计入 checkedCount；连续数达到 3 时标记。
	 */
	private void markMatch(int row, int col) {
		// The recursion reaches the end of the run before any cell is marked, so on the way back
		// matchCount holds the full length. Each cell then adds to checkedCount if an earlier run
		// marked it, and is marked only if the run has three or more cells. Example: a run of four
		// marks all four cells; a run of two marks none.
		int color = game.kindAt(row, col);
		if (color != -1 && tiles[row][col] != null && tiles[row][col].state == 1) {
			if (matchColor == -1) {
				matchColor = color;
			}
			if (color == matchColor) {
				matchCount++;
				if (BoardUtil.stepNeighbor(direction, row, col)) {
					markMatch(BoardUtil.hoverRow, BoardUtil.hoverCol);
				}
				if (marked[row][col]) {
					++checkedCount;
				}
				if (matchCount >= 3) {
					marked[row][col] = true;
				}
			}
		}
	}

	/** 标记一对可交换的单元格。 */
	private void markPair(int r1, int c1, int r2, int c2) {
		// Setting moveFound stops update's move search until something clears it.
		game.hintCells[r1][c1] = true;
		game.hintCells[r2][c2] = true;
		game.moveFound = true;
	}

	/** 清除所有已标记的单元格。 */
	private void clearMarked() {
		// marked is left as it is; callers clear it with resetFlags before the next scan.
		for (row = 0; row < 8; ++row) {
			for (col = 0; col < 7; ++col) {
				if (marked[row][col]) {
					game.handleCell(row, col);
				}
			}
		}
	}

	/**
	 * 若该方向连续数不少于 3 且并非全部已被标记，则提交匹配；
	 * 4连、5连时对起始宝石做特殊处理。
	 */
	private void checkSpecial(int row, int col) {
		// A run whose cells were all marked by earlier runs is skipped, while a run that shares
		// only some cells with another still counts. For four or more, the starting jewel is
		// unmarked, so clearMarked leaves the activated jewel or the new kind 8 jewel in place.
		if (matchCount != checkedCount && matchCount >= 3) {
			game.recordCombo();
			if (tiles[row][col].power == 0) {
				if (matchCount == 4) {
					GemBoard.queueBonusBlasts(1);
					tiles[row][col].setState(1);
					tiles[row][col].activate();
					marked[row][col] = false;
				}
				if (matchCount >= 5) {
					GemBoard.queueBonusBlasts(2);
					GemBoard.removeJewel(row, col);
					GemBoard.placeJewel(row, col,
							GemBoard.columnCenter(col),
							GemBoard.rowCenter(row, col),
							8);
					marked[row][col] = false;
				}
			}
		}
	}

	// ===== 公共 API =====

	/** 为新回合重置交换状态追踪器。 */
	public final void initSwaps() {
		swapIndex = 0;
		for (row = 0; row < 2; ++row) {
			clearSwap(row);
		}
	}

	/**
	 * 游戏循环每帧调用。
	 *
	 * 帧序处理：
	 *   1. 处理触摸点击（选择要交换的宝石）
	 *   2. 处理触摸滑动
	 *   3. 定时扫描整个棋盘并消除匹配
	 *   4. 查找是否还有可交换形成匹配的位置
	 *   5. 动画交换宝石；完成时解析匹配或换回
	 *   6. 为已选中的宝石绘制动画帧
	 */
	public final void update() {
		// Input, the scan, swap animation and the selection highlight are all skipped while
		// the board is cleared away or once the level is done.
		if (GemBoard.cleared || GemBoard.levelDone) {
			return;
		}

		// canMove is set true right after this, so a false value blocks input for one call unless
		// it is set false again.
		if (game.canMove) {
			// 处理待处理的点击与滑动输入
			touchX = -1;
			touchY = -1;
			// The tap is handled before the swipe, so a tap and a swipe in the same frame can
			// select a jewel and then swap it.
			if (EventQueue.isSavedTapValid()) {
				touchX = EventQueue.getSavedTapX();
				touchY = EventQueue.getSavedTapY();
				if (BoardUtil.pickCell(touchX, touchY)) {
					selectTile(4, BoardUtil.hoverRow, BoardUtil.hoverCol);
				}
			}
			if (EventQueue.isSavedSwipeValid()) {
				touchX = EventQueue.getSavedSwipeX();
				touchY = EventQueue.getSavedSwipeY();
				if (BoardUtil.pickCell(touchX, touchY)) {
					selectTile(16, BoardUtil.hoverRow, BoardUtil.hoverCol);
				}
			}
		}

		game.canMove = true;

		// 定时扫描整个棋盘的匹配
		if (game.anyFalling) {
			timer = 5;
		}
		// Behaves as an if (break ends it after one pass). While anyFalling keeps setting timer to
		// 5 the scan waits; resetFlags zeroes timer, so later frames scan whenever the decrement
		// leaves it at or below 0.
		for (timer -= GameUtils.scaleInt(1); timer <= 0; timer = 0) {
			resetFlags();
			for (row = 0; row < 8; ++row) {
				// Each cell starts a run in directions 4, 3 and 6, so every run along them is
				// found from its first cell. marked persists across the whole scan, so
				// checkSpecial can tell repeated runs from new ones.
				for (col = 0; col < 7; ++col) {
					// 三向扫描：direction=4、3、6
					direction = 4;
					matchColor = -1;
					matchCount = 0;
					checkedCount = 0;
					markMatch(row, col);
					checkSpecial(row, col);

					direction = 3;
					matchColor = -1;
					matchCount = 0;
					checkedCount = 0;
					markMatch(row, col);
					checkSpecial(row, col);

					direction = 6;
					matchColor = -1;
					matchCount = 0;
					checkedCount = 0;
					markMatch(row, col);
					checkSpecial(row, col);
				}
			}
			// Clearing waits until the whole board is scanned, so crossing lines are all found
			// before any cell is handed to handleCell.
			clearMarked();
			break;
		}

		// 棋盘稳定时，查找是否还有可交换形成匹配的位置
		if (!GemBoard.cleared && !GemBoard.levelDone
				&& !game.moveFound && game.allSettled
				&& !game.tickWait()) {
			game.refreshFlags(true);
			// The random offset wraps, so every cell is still visited once but the first move
			// found varies; rowOffset 6 visits rows 6, 7, 0 through 5.
			int rowOffset = GameUtils.randomBelow(8);
			int colOffset = GameUtils.randomBelow(7);
			boolean found = false;
			search:
			for (int row = 0; row < 8; ++row) {
				for (int col = 0; col < 7; ++col) {
					int r = (row + rowOffset) % 8;
					int c = (col + colOffset) % 7;
					int kind = game.kindAt(r, c);
					if (kind != -1) {
						// A kind 8 jewel counts as a move next to any neighbour whose freeKindAt is
						// not -1.
						if (kind == 8) {
							if (BoardUtil.stepNeighbor(1, r, c)
									&& game.freeKindAt(
											BoardUtil.hoverRow,
											BoardUtil.hoverCol) != -1) {
								markPair(r, c, BoardUtil.hoverRow,
										BoardUtil.hoverCol);
								found = true;
							} else if (BoardUtil.stepNeighbor(2, r, c)
									&& game.freeKindAt(
											BoardUtil.hoverRow,
											BoardUtil.hoverCol) != -1) {
								markPair(r, c, BoardUtil.hoverRow,
										BoardUtil.hoverCol);
								found = true;
							} else if (BoardUtil.stepNeighbor(5, r, c)
									&& game.freeKindAt(
											BoardUtil.hoverRow,
											BoardUtil.hoverCol) != -1) {
								markPair(r, c, BoardUtil.hoverRow,
										BoardUtil.hoverCol);
								found = true;
							} else if (BoardUtil.stepNeighbor(4, r, c)
									&& game.freeKindAt(
											BoardUtil.hoverRow,
											BoardUtil.hoverCol) != -1) {
								markPair(r, c, BoardUtil.hoverRow,
										BoardUtil.hoverCol);
								found = true;
							} else if (BoardUtil.stepNeighbor(3, r, c)
									&& game.freeKindAt(
											BoardUtil.hoverRow,
											BoardUtil.hoverCol) != -1) {
								markPair(r, c, BoardUtil.hoverRow,
										BoardUtil.hoverCol);
								found = true;
							} else if (BoardUtil.stepNeighbor(6, r, c)
									&& game.freeKindAt(
											BoardUtil.hoverRow,
											BoardUtil.hoverCol) != -1) {
								markPair(r, c, BoardUtil.hoverRow,
										BoardUtil.hoverCol);
								found = true;
							}
						}
						// After a kind 8 hit, found short-circuits the chain. Otherwise, straight
						// moves in all six directions are tried before gap moves, and break search
						// ends both loops at the first hit.
						if (found
								|| tryMatch(kind, up, r, c)
								|| tryMatch(kind, upLeft, r, c)
								|| tryMatch(kind, upRight, r, c)
								|| tryMatch(kind, down, r, c)
								|| tryMatch(kind, downLeft, r, c)
								|| tryMatch(kind, downRight, r, c)
								|| tryBonusMatch(kind, up, r, c)
								|| tryBonusMatch(kind, upLeft, r, c)
								|| tryBonusMatch(kind, upRight, r, c)
								|| tryBonusMatch(kind, down, r, c)
								|| tryBonusMatch(kind, downLeft, r, c)
								|| tryBonusMatch(kind, downRight, r, c)) {
							found = true;
							break search;
						}
					}
				}
			}
			// When no move is found, moveFound stays false, so the search and this check repeat on
			// later frames while the other conditions hold.
			if (!found && GameConfig.phase == 6) {
				GameCore.eventQueue.addEvent(54);
			}
		}

		// Both slots advance every frame, so two swaps can animate together.
		for (int slot = 0; slot < 2; ++slot) {
			int status = swapState[slot][0];
			fromRow = swapState[slot][2];
			fromCol = swapState[slot][3];
			toRow = swapState[slot][4];
			toCol = swapState[slot][5];

			if (tiles[fromRow][fromCol] == null) {
				clearSwap(slot);
			} else {
				// A selected jewel that leaves state 1 loses its selection.
				if (status == 1 && tiles[fromRow][fromCol].state != 1) {
					clearSwap(slot);
				}
				if (status == 2 || status == 3) {
					// 交换动画：从 A->B
					if (game.hintCells[fromRow][fromCol]) {
						game.refreshFlags(false);
					}
					if (game.hintCells[toRow][toCol]) {
						game.refreshFlags(false);
					}
					int dir = swapState[slot][1];
					// Each frame, the first jewel moves 6 scaled units along the direction's angle
					// and the second moves the same amount back; completion is judged on the first
					// jewel only, and both are then snapped into place.
					float stepX = (float) (Math.cos(BoardUtil.directionAngle(dir)) * 6.0);
					float stepY = (float) (Math.sin(BoardUtil.directionAngle(dir)) * 6.0);
					tiles[fromRow][fromCol].posY += GameUtils.scaleValue(stepY);
					tiles[fromRow][fromCol].posX += GameUtils.scaleValue(stepX);
					tiles[toRow][toCol].posY -= GameUtils.scaleValue(stepY);
					tiles[toRow][toCol].posX -= GameUtils.scaleValue(stepX);
					boolean complete = false;
					// Straight moves are judged on Y and diagonal moves on X. dir 1 ends once posY
					// drops below the target row centre, so up means decreasing Y.
					switch (dir) {
					case 1:
						complete = tiles[fromRow][fromCol].posY < GemBoard.rowCenter(toRow, toCol);
						break;
					case 4:
						complete = tiles[fromRow][fromCol].posY > GemBoard.rowCenter(toRow, toCol);
						break;
					case 2:
					case 3:
						complete = tiles[fromRow][fromCol].posX < GemBoard.columnCenter(toCol);
						break;
					case 5:
					case 6:
						complete = tiles[fromRow][fromCol].posX > GemBoard.columnCenter(toCol);
						break;
					}
					if (complete) {
						// 交换组件位置
						tiles[fromRow][fromCol].posY = GemBoard.rowCenter(toRow, toCol);
						tiles[fromRow][fromCol].posX = GemBoard.columnCenter(toCol);
						tiles[toRow][toCol].posY = GemBoard.rowCenter(fromRow, fromCol);
						// Positions are swapped here and the array slots in swapCells next. After
						// that, tiles[fromRow][fromCol] holds the jewel that came from the target,
						// and the kind 8 tests below read the cells in that state.
						tiles[toRow][toCol].posX = GemBoard.columnCenter(fromCol);
						// 交换数组槽位
						GemBoard.swapCells(fromRow, fromCol, toRow, toCol);
						// 检查是否涉及种类 8 的宝石
						if (tiles[fromRow][fromCol].kind == 8
								&& tiles[toRow][toCol].kind != 9) {
							// A kind 8 jewel swapped with anything other than kind 9 fires instead
							// of matching, and the slot ends with no swap back.
							game.fireColourBomb(fromRow, fromCol, toRow, toCol);
							clearSwap(slot);
						} else if (tiles[toRow][toCol].kind == 8
								&& tiles[fromRow][fromCol].kind != 9) {
							game.fireColourBomb(toRow, toCol, fromRow, fromCol);
							clearSwap(slot);
						} else {
							// 交换后检查匹配
							boolean matchA = resolveCell(fromRow, fromCol);
							boolean matchB = resolveCell(toRow, toCol);
							if (!matchA && !matchB) {
								// Status 3 replays the same cells and direction. With the slots
								// already exchanged, the same motion carries each jewel home and
								// swapCells restores them. A match found on the way back is kept.
								if (status == 2) {
									// 无匹配 — 换回原位
									swapState[slot][0] = 3;
									SoundManager.queueSound(8);
								} else if (status == 3) {
									// 已换回 — 恢复状态
									tiles[fromRow][fromCol].setState(1);
									tiles[toRow][toCol].setState(1);
									clearSwap(slot);
								}
							} else {
								// 找到匹配 — 允许正常解析
								if (!matchA) {
									// Only a jewel whose own check found nothing goes back to
									// state 1; a matched jewel keeps the state resolveCell left it
									// in.
									tiles[fromRow][fromCol].setState(1);
								}
								if (!matchB) {
									tiles[toRow][toCol].setState(1);
								}
								clearSwap(slot);
							}
						}
					}
				}
			}
		}

		// Only the slot waiting for the next input is highlighted.
		if (swapState[swapIndex][0] == 1) {
			row = swapState[swapIndex][2];
			col = swapState[swapIndex][3];
			// Example: sceneTicks 27 gives 27 / 6 = 4 and sprite 240; the table rises then
			// falls, so the pulse loops without a jump.
			int frame = (GameConfig.sceneTicks / 6) % 10;
			GameContext.graphics.draw(animFrames[frame],
					tiles[row][col].posX, tiles[row][col].posY, 3);
		}
	}
}
