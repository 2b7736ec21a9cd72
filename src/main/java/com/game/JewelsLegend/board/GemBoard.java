/*
 * Runs a jewel board of 8 rows by 7 columns whose odd columns sit half a cell lower. The jewels
 * live in the static cells array, which the static helpers and the instance code share. startLevel
 * empties the grid and picks the spawn kind count and swap engine for the game mode, and
 * resetBoard returns the legend and tip state to their start values. update is meant to run once
 * per tick: in play phase 6 it rescans every jewel, lets the mode's MatchEngine act, moves jewels
 * down, refills the top row and renders, then runs idle glints, queued bonus blasts, the legend
 * gem phase, the hint pulse, the clear-out and any pending colour chain. Jewels are destroyed
 * through handleCell, which power marks make recursive along neighbours or lines; its callers
 * include triggerSpecial and fireColourBomb.
 */
package com.game.JewelsLegend.board;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.gameplay.BlinkRenderer;
import com.game.JewelsLegend.gameplay.CountdownBar;
import com.game.JewelsLegend.gameplay.FrameState;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;

public final class GemBoard {
    /**
     * Indexed [row][col], with row 0 the top spawn row and row 7 the bottom, and columns 0 to 6;
     * null marks an empty cell. It is static so the static helpers can reach it, and each
     * constructor call replaces it with a new empty array.
     */
    static Jewel[][] cells;
    /**
     * Engine that startLevel and update use in game mode 1; matchEngine serves mode 2. Both are
     * built with this board.
     */
    private MatchEngine controller;
    private MatchEngine matchEngine;
    CellGrid grid;
    private BoardConfig config;
    public boolean[][] hintCells;
    /**
     * Cells already claimed as a landing row during the current fall step; findLandingRow stops at
     * them so the jewels of one column settle on distinct rows.
     */
    private boolean[][] landedCells;
    private int colIndex;
    private int lastRow;
    private int lastCol;
    private int glintTimer;
    public boolean canMove;
    public boolean moveFound;
    public boolean anyFalling;
    public boolean allSettled;
    private boolean fallEnabled;
    private boolean spawnEnabled;
    private boolean swapEnabled;
    private boolean pulseEnabled;
    /**
     * Counts spawned jewels toward the periodic power-mark roll in update.
     */
    private int spawnCount = 0;
    private boolean boardActive;
    private boolean allPlain;
    private final int gridRows;
    /**
     * Number of leading entries of Jewel.spawnKinds that spawning draws from; startLevel sets it
     * to 4 in mode 1 and 6 in mode 2.
     */
    private int kindCount;
    private int rowIndex;
    public static boolean levelDone;
    public static boolean cleared;
    public static boolean paused;
    public static boolean tipDismissed;
    public static boolean legendReleased;
    /**
     * Set by startLevel from paused, and cleared by update once any jewel is in state 3; while it
     * is true, spawning leaves the last entry of the kind range out of the draw.
     */
    private static boolean fewerKinds;
    /**
     * Ticks of pending bonus blasts, counted down once per play tick while positive; a jewel is
     * destroyed each time the value before the decrement is a multiple of 32.
     */
    private static int bonusBlastTimer;
    private long lastTickTime;
    private long prevTickTime;
    private int comboCount;
    private int chainKind;
    private int pendingCounter;
    private int waitFrames;
    private int hintTimer;
    private float pulseOffset;
    private float pulsePhase;
    /**
     * True while update's last scan found a kind-9 jewel; while it is false, spawning may
     * re-create the legend gem at legendRow/legendCol.
     */
    private static boolean legendOnBoard;
    /**
     * Position of the last kind-9 jewel the scan saw, kept after that jewel leaves the board;
     * resetBoard sets both to -1.
     */
    private int legendRow;
    private int legendCol;
    /**
     * Legend gem progress read by update: -1 waits for an all-plain grid, 1 follows a dropped
     * legend gem, and 2 blocks spawning after the board is swept. dropLegendGem sets 1.
     */
    private static int phase;
    /**
     * End point of the latest traceChain walk; handleCell reads it to build its line events.
     */
    private int traceRow;
    private int traceCol;
    /**
     * Image ids cycled in reverse order over the legend gem while phase is 1.
     */
    private static final int[] textIds = new int[]{521, 522, 523, 524, 525, 526, 527, 528, 529, 530, 531, 532, 533, 534, 535};
    
    /**
     * The extra 1 delays the first removal by one tick, and the post-decrement check in update
     * fires once per multiple of 32 above zero. From zero, 2 blasts add 65, which fires at 64 and
     * 32: exactly 2 removals.
     */
    public static void queueBonusBlasts(int blasts) {
        bonusBlastTimer += blasts * 32 + 1;
    }

    /**
     * Releases the jewel and empties the cell; an empty cell is left as it is.
     */
    public static void removeJewel(int row, int col) {
        if (cells[row][col] != null) {
            cells[row][col].release();
            cells[row][col] = null;
        }
    }

    /**
     * Moves a jewel into an empty cell or exchanges two jewels. When both cells are empty nothing
     * changes, and unlike removeJewel no jewel is released.
     */
    public static void swapCells(int fromRow, int fromCol, int toRow, int toCol) {
        if (cells[fromRow][fromCol] != null || cells[toRow][toCol] != null) {
            Jewel tmp = null;
            if (cells[fromRow][fromCol] == null) {
                cells[fromRow][fromCol] = cells[toRow][toCol];
                cells[toRow][toCol] = null;
            } else if (cells[toRow][toCol] == null) {
                cells[toRow][toCol] = cells[fromRow][fromCol];
                cells[fromRow][fromCol] = null;
            } else {
                tmp = cells[fromRow][fromCol];
                cells[fromRow][fromCol] = cells[toRow][toCol];
                cells[toRow][toCol] = tmp;
            }
        }
    }

    /**
     * Stores a new jewel at the pixel position given. It replaces the reference without releasing
     * any jewel already there, so dropLegendGem calls removeJewel first.
     */
    public static void placeJewel(int row, int col, int x, int y, int kind) {
        cells[row][col] = new Jewel(x, y, kind);
    }

    /**
     * Returns false for an empty cell, so callers can test the state without their own null check.
     */
    public static boolean hasState(int row, int col, int state) {
        if (cells[row][col] == null || cells[row][col].state != state) {
            return false;
        }
        return true;
    }
    
    /**
     * Each column is 42 pixels wide after a 5-pixel margin: column 3 starts at 3 * 42 + 5 = 131.
     */
    public static int columnLeft(int index) {
        return index * 42 + 5;
    }


    /**
     * Does nothing once the board is cleared. Otherwise it marks the legend as present, sets phase
     * 1 and puts a kind-9 jewel on the nearest occupied cell at or above the given row, keeping
     * that jewel's position. If the walk ends on an empty row 0, the gem goes to the column
     * centre, offsetY pixels from row 0's centre; update passes -47, one row height above, which
     * matches normal spawns.
     */
    public static void dropLegendGem(int row, int col, int offsetY) {
        if (!cleared) {
            legendOnBoard = true;
            phase = 1;
            while (cells[row][col] == null && row != 0) {
                row--;
            }
            int x;
            int y;
            if (cells[row][col] == null) {
                x = columnCenter(col);
                y = rowCenter(row, col) + offsetY;
            } else {
                x = (int) cells[row][col].posX;
                y = (int) cells[row][col].posY;
            }
            removeJewel(row, col);
            placeJewel(row, col, x, y, 9);
        }
    }

    /**
     * 28 pixels past columnLeft: column 3 gives 131 + 28 = 159.
     */
    public static int columnCenter(int index) {
        return index * 42 + 5 + 28;
    }

    // Odd columns sit half a cell lower.
    public static int rowTop(int row, int col) {
        // Rows are 47 pixels apart, starting 38 pixels down: row 2 in column 1 gives 23 + 2 * 47 +
        // 38 = 155.
        return (isOdd(col) ? 23 : 0) + (row * 47 + 38);
    }

    /**
     * Walks from the given cell in one direction until stepNeighbor reports no further neighbour,
     * handling each settled jewel on the way. Non-empty grid cells without a settled jewel are
     * passed over but still move traceRow/traceCol. The trace therefore ends on the last non-empty
     * grid cell of the line, or on the start cell if there is none.
     */
    private void traceChain(int direction, int row, int col) {
        this.traceRow = row;
        this.traceCol = col;
        BoardUtil.hoverRow = row;
        BoardUtil.hoverCol = col;
        while (BoardUtil.stepNeighbor(direction, BoardUtil.hoverRow, BoardUtil.hoverCol)) {
            if (!this.grid.isEmpty(BoardUtil.hoverRow, BoardUtil.hoverCol)) {
                this.traceRow = BoardUtil.hoverRow;
                this.traceCol = BoardUtil.hoverCol;
                if (!(cells[this.traceRow][this.traceCol] == null || cells[this.traceRow][this.traceCol].state != 1)) {
                    handleCell(this.traceRow, this.traceCol);
                }
                // handleCell can step BoardUtil's shared hover position through other neighbours,
                // so the hover is set back to the cell just visited before the walk continues.
                BoardUtil.hoverRow = this.traceRow;
                BoardUtil.hoverCol = this.traceCol;
            }
        }
    }

    /**
     * Vertical centre, 23 pixels below rowTop: row 2 in column 1 gives 155 + 23 = 178.
     */
    public static int rowCenter(int row, int col) {
        return rowTop(row, col) + 23;
    }

    /**
     * The sound is queued only when cleared was still false, so repeated calls stay silent.
     */
    public static void markCleared() {
        if (!cleared) {
            SoundManager.queueSound(12);
        }
        cleared = true;
    }

    public static boolean isOdd(int n) {
        return (n & 1) == 1;
    }

    /**
     * Builds the two engines, the grid and the hint and landing masks, all at the same 8 by 7 size
     * as cells.
     */
    public GemBoard() {
        this.gridRows = 20;
        cells = new Jewel[8][7];
        this.controller = new MatchEngine(this);
        this.matchEngine = new MatchEngine(this);
        this.grid = new CellGrid();
        this.config = new BoardConfig();
        this.hintCells = new boolean[8][7];
        this.landedCells = new boolean[8][7];
    }

    /**
     * Scans the column from row 0 down, remembering the lowest non-empty grid cell seen so far. It
     * stops early above a cell already claimed in this fall step, or at a blast-flagged cell,
     * which it returns itself; -1 means no free landing cell. Example: with all eight grid cells
     * non-empty and rows 7 and 6 claimed, it gives 5, so the third jewel from the bottom lands on
     * row 5.
     */
    private int findLandingRow(int column) {
        int landingRow = -1;
        for (int i = 0; i < 8; i++) {
            if (!this.grid.isEmpty(i, column)) {
                if (this.landedCells[i][column]) {
                    return landingRow;
                }
                if (this.grid.hasBlastFlag(i, column)) {
                    return i;
                }
                landingRow = i;
            }
        }
        return landingRow;
    }

    private void clearLanded() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 7; col++) {
                this.landedCells[row][col] = false;
            }
        }
    }

    /**
     * Destroys the jewel through handleCell and posts event 101 at its centre; bonus blasts and
     * colour chains use this path.
     */
    private void triggerSpecial(int row, int col) {
        handleCell(row, col);
        GameCore.eventQueue.addEvent(101, 0, 0, columnCenter(col), rowCenter(row, col));
    }

    /**
     * Setting boardActive false keeps controls off in update until the grid's drawAndTick reports
     * active again. Setting phase -1 makes update run its all-plain check again.
     */
    public final void resetBoard() {
        this.boardActive = false;
        paused = false;
        tipDismissed = false;
        legendReleased = false;
        legendOnBoard = false;
        this.legendRow = -1;
        this.legendCol = -1;
        phase = -1;
        BoardUtil.initSprite();
        this.grid.initLevel();
    }

    /**
     * hintCells are cleared only when a move had been found or force is set, while the hint timers
     * and the pulse always restart. update calls this for every jewel not in state 1, so any
     * motion on the board restarts the hint wait.
     */
    public final void refreshFlags(boolean force) {
        if (this.moveFound || force) {
            int i = 0;
            while (i < 8) {
                for (int col = 0; col < 7; col++) {
                    this.hintCells[i][col] = false;
                }
                i++;
            }
        }
        this.waitFrames = 0;
        this.hintTimer = 0;
        this.pulsePhase = 0.0f;
        this.pulseOffset = 0.0f;
        this.moveFound = false;
    }

    public final void startLevel() {
        // paused is read here, before it is reset below, so a level started while paused spawns
        // with fewerKinds.
        if (paused) {
            fewerKinds = true;
        } else {
            fewerKinds = false;
        }
        this.canMove = true;
        this.fallEnabled = true;
        this.spawnEnabled = true;
        this.swapEnabled = true;
        this.pulseEnabled = true;
        cleared = false;
        levelDone = false;
        legendOnBoard = false;
        paused = false;
        this.chainKind = -1;
        bonusBlastTimer = 0;
        this.pendingCounter = 0;
        // Cells are emptied by dropping the references; no jewel is released.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 7; col++) {
                cells[row][col] = null;
            }
        }
        clearLanded();
        refreshFlags(true);
        this.comboCount = 0;
        // Both combo times start now, so recordCombo measures its first gap from the start of the
        // level.
        this.lastTickTime = System.currentTimeMillis();
        this.prevTickTime = System.currentTimeMillis();
        this.config.phase = 0;
        FrameState.reset();
        int gameMode = GameConfig.mode;
        // Other modes keep the previous kindCount.
        if (gameMode == 1) {
            this.controller.initSwaps();
            this.kindCount = 4;
        } else if (gameMode == 2) {
            this.matchEngine.initSwaps();
            this.kindCount = 6;
        }
    }

    /**
     * Precondition: the cell holds a jewel. Kind 9 is never destroyed here. Otherwise the grid
     * cell is damaged and unflagged, the jewel enters state 3, and its power mark decides what
     * else is hit: mark 1 hits the six neighbours, marks 3, 4 and 5 hit every settled jewel along
     * a line through the cell in two directions via traceChain, and mark 2 only posts an effect
     * event. Recursion reaches a new cell only while it is in state 1.
     */
    public final void handleCell(int row, int col) {
        if (cells[row][col].kind != 9) {
            // The score event value grows with the combo: comboCount 2 gives (2 + 1) * 10 = 30.
            GameCore.eventQueue.addEvent(51, (this.comboCount + 1) * 10, 0, columnCenter(col), rowCenter(row, col));
            this.grid.damage(row, col);
            this.grid.clearFlag(row, col);
            SoundManager.queueSound(2);
            cells[row][col].setState(3);
            // The mark is read once here. Marks 1, 3, 4 and 5 are then zeroed on the jewel, while
            // mark 2 keeps its value.
            int special = cells[row][col].power;
            if (special == 2) {
                GameCore.eventQueue.addEvent(58, 0, 0, columnCenter(col), rowCenter(row, col));
            }
            if (special == 1) {
                GameCore.eventQueue.addEvent(44, 0, 0, columnCenter(col), rowCenter(row, col));
                cells[row][col].power = 0;
                // power 1 triggers every settled neighbour in the six directions, recursively.
                if (BoardUtil.stepNeighbor(1, row, col) && hasState(BoardUtil.hoverRow, BoardUtil.hoverCol, 1)) {
                    handleCell(BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                if (BoardUtil.stepNeighbor(2, row, col) && hasState(BoardUtil.hoverRow, BoardUtil.hoverCol, 1)) {
                    handleCell(BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                if (BoardUtil.stepNeighbor(5, row, col) && hasState(BoardUtil.hoverRow, BoardUtil.hoverCol, 1)) {
                    handleCell(BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                if (BoardUtil.stepNeighbor(4, row, col) && hasState(BoardUtil.hoverRow, BoardUtil.hoverCol, 1)) {
                    handleCell(BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                if (BoardUtil.stepNeighbor(3, row, col) && hasState(BoardUtil.hoverRow, BoardUtil.hoverCol, 1)) {
                    handleCell(BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                if (BoardUtil.stepNeighbor(6, row, col) && hasState(BoardUtil.hoverRow, BoardUtil.hoverCol, 1)) {
                    handleCell(BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
            }
            int startRow;
            int startCol;
            if (special == 3) {
                cells[row][col].power = 0;
                traceChain(1, row, col);
                startRow = this.traceRow;
                startCol = this.traceCol;
                traceChain(4, row, col);
                // Each end travels in one int, with the row in the low 8 bits and the column above
                // them: row 3, column 2 packs to 3 | 2 << 8 = 515. The start is the end of the
                // direction-1 walk, and the end is that of the direction-4 walk.
                GameCore.eventQueue.addEvent(45, startRow | (startCol << 8), this.traceRow | (this.traceCol << 8), columnCenter(col), rowCenter(0, col));
            }
            if (special == 4) {
                cells[row][col].power = 0;
                traceChain(5, row, col);
                startRow = this.traceRow;
                startCol = this.traceCol;
                traceChain(3, row, col);
                BoardUtil.hoverRow = row;
                BoardUtil.hoverCol = col;
                // Steps from the cell in direction 5 until column 6, giving the edge cell where
                // event 46 is drawn.
                while (BoardUtil.hoverCol != 6) {
                    BoardUtil.stepNeighbor(5, BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                GameCore.eventQueue.addEvent(46, startRow | (startCol << 8), this.traceRow | (this.traceCol << 8), columnCenter(BoardUtil.hoverCol), rowCenter(BoardUtil.hoverRow, BoardUtil.hoverCol));
            }
            if (special == 5) {
                cells[row][col].power = 0;
                traceChain(2, row, col);
                startRow = this.traceRow;
                startCol = this.traceCol;
                traceChain(6, row, col);
                BoardUtil.hoverRow = row;
                BoardUtil.hoverCol = col;
                // Steps in direction 2 until column 0, giving the edge cell where event 47 is
                // drawn.
                while (BoardUtil.hoverCol != 0) {
                    BoardUtil.stepNeighbor(2, BoardUtil.hoverRow, BoardUtil.hoverCol);
                }
                GameCore.eventQueue.addEvent(47, startRow | (startCol << 8), this.traceRow | (this.traceCol << 8), columnCenter(BoardUtil.hoverCol), rowCenter(BoardUtil.hoverRow, BoardUtil.hoverCol));
            }
        }
    }
    
    /**
     * Counts toward the combo, destroys the first jewel and arms a colour chain on the second
     * jewel's kind, which update then triggers one jewel at a time. Both cells must hold jewels.
     */
    public final void fireColourBomb(int row, int col, int row2, int col2) {
        recordCombo();
        // Both jewels are forced to state 1; the chain search in update takes only settled jewels,
        // so the second jewel can be picked up by it.
        cells[row][col].setState(1);
        cells[row2][col2].setState(1);
        handleCell(row, col);
        // chainKind holds the kind of the second jewel. If that cell gives -1, no chain follows.
        this.chainKind = kindAt(row2, col2);
        this.pendingCounter = 0;
    }

    /**
     * One board tick. Outside play phase 6 only the grid is drawn and ticked, and while a tip
     * screen is up the method returns before even that.
     */
    public final void update() {
        // Switches everything off for this tick. In a play-phase tick, fall, spawn and pulse are
        // turned back on further down, but canMove and swapEnabled are set true again only by
        // startLevel.
        if (cleared || levelDone || !this.boardActive) {
            this.spawnEnabled = false;
            this.fallEnabled = false;
            this.swapEnabled = false;
            this.canMove = false;
            this.pulseEnabled = false;
        }
        if (!this.boardActive) {
            CountdownBar.pause();
        }
        if (paused) {
            CountdownBar.pause();
        }
        if (GameConfig.phase == 6) {
            boolean blocked = false;
            if (!tipDismissed) {
                boolean firstTip = false;
                boolean secondTip = false;
                // World 1 shows one tip image with a button at level 22 and another at level 15.
                // While either is up and tipDismissed is false, the rest of the tick is skipped,
                // including drawAndTick.
                if (GameConfig.worldId != 1) {
                    firstTip = false;
                } else if (GameConfig.levelIndex != 22) {
                    firstTip = false;
                } else {
                    GameContext.graphics.draw(518, 160, 220, 6);
                    BlinkRenderer.drawButton(107, 382, 385, 160, 340, 6, true);
                    firstTip = true;
                }
                if (GameConfig.worldId != 1) {
                    secondTip = false;
                } else if (GameConfig.levelIndex != 15) {
                    secondTip = false;
                } else {
                    GameContext.graphics.draw(517, 160, 220, 6);
                    BlinkRenderer.drawButton(107, 382, 385, 160, 340, 6, true);
                    secondTip = true;
                }
                blocked = firstTip || secondTip;
            }

            if (blocked) {
                return;
            }
            // The scan below recomputes these flags. allPlain stays true only if every grid cell
            // is plain. allSettled stays true only if every jewel is in state 1. legendRow/legendCol
            // end on the last kind-9 jewel in row-major order.
            this.anyFalling = false;
            this.allSettled = true;
            this.allPlain = true;
            legendOnBoard = false;

            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 7; col++) {
                    if (!this.grid.isPlain(row, col)) {
                        this.allPlain = false;
                    }
                    if (cells[row][col] == null) {
                        continue;
                    }
                    if (cells[row][col].state == 0) {
                        this.anyFalling = true;
                    }
                    if (cells[row][col].state != 1) {
                        // Any jewel that is not settled cancels the hint wait.
                        refreshFlags(false);
                    }
                    if (cells[row][col].state != 1) {
                        this.allSettled = false;
                    }
                    // The first jewel seen in state 3 ends the reduced spawn range.
                    if (cells[row][col].state == 3) {
                        fewerKinds = false;
                    }
                    if (cells[row][col].kind == 9) {
                        legendOnBoard = true;
                        this.legendRow = row;
                        this.legendCol = col;
                    }
                }
            }
            // Other modes run no engine.
            switch (GameConfig.mode) {
                case 1:
                    this.controller.update();
                    break;
                case 2:
                    this.matchEngine.update();
                    break;
            }
            // Let jewels fall, scanning from the bottom row up.
            if (this.fallEnabled) {
                clearLanded();

                // Pass 0 handles row 7 and pass 7 handles row 0. Lower jewels therefore claim
                // landing rows first, and a jewel moved down a row is not moved again in the same
                // tick.
                for (int pass = 0; pass < 8; pass++) {
                    for (colIndex = 0; colIndex < 7; ++colIndex) {
                        rowIndex = 7 - pass;
                        if (cells[rowIndex][colIndex] != null) {
                            int landRow = findLandingRow(colIndex);
                            this.landedCells[landRow][colIndex] = true;
                            cells[rowIndex][colIndex].landingRow = landRow;
                            // Every movable jewel is set falling and pushed down by a scaled 8
                            // pixels each tick, even if it rests, and a resting one is snapped
                            // back at once. Example: a state-1 jewel at its row centre with a
                            // filled cell below goes to state 0 and passes the centre; it is then
                            // reset to the centre and to state 1, and plays no sound because
                            // prevState was 1.
                            if (cells[rowIndex][colIndex].isMovable()) {
                                int prevState = cells[rowIndex][colIndex].state;
                                cells[rowIndex][colIndex].setState(0);
                                cells[rowIndex][colIndex].posY += GameUtils.scaleInt(8);
                                
                                if (cells[rowIndex][colIndex].posY >= rowCenter(rowIndex, colIndex)) {
                                    // Once past its own row centre, the jewel moves into the cell
                                    // below only if that cell is empty, it has not reached its
                                    // landing row's centre and its grid cell has no blast flag.
                                    if (rowIndex != 7 
                                        && cells[rowIndex + 1][colIndex] == null 
                                        && !(cells[rowIndex][colIndex].posY >= rowCenter(landRow, colIndex)) 
                                        && !this.grid.hasBlastFlag(rowIndex, colIndex)) {
                                        
                                        swapCells(rowIndex, colIndex, rowIndex + 1, colIndex);
                                    } else {
                                        cells[rowIndex][colIndex].posY = rowCenter(rowIndex, colIndex);
                                        cells[rowIndex][colIndex].setState(1);
                                        // The sound and the fall-timer reset happen only for a
                                        // jewel that was already falling before this tick.
                                        if (prevState == 0) {
                                            cells[rowIndex][colIndex].resetFallTimer();
                                            SoundManager.queueSound(7);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Re-enabled for the next tick; the chain step further down turns it off again for as
            // long as a chain runs.
            this.fallEnabled = true;
            // Refill empty top cells above a free landing spot.
            if (this.spawnEnabled) {
                for (colIndex = 0; colIndex < 7; ++colIndex) {
                    int landRow = this.findLandingRow(colIndex);
                    // A column refills only when its top cell is empty and findLandingRow still
                    // offers a row.
                    if (landRow != -1 && cells[0][colIndex] == null) {
                        int spawnKind;
                        // Re-creates the legend gem when none is on the board and this column's
                        // landing row is where the last one was seen.
                        if (!legendOnBoard && this.legendCol == colIndex && this.legendRow == landRow) {
                            dropLegendGem(0, colIndex, -47);
                        } else {
                            // fewerKinds leaves entry kindCount - 1 out of the draw: with
                            // kindCount 6, only entries 0 to 4 can spawn.
                            if (fewerKinds) {
                                spawnKind = Jewel.spawnKinds[GameUtils.randomBelow(this.kindCount - 1)];
                            } else {
                                spawnKind = Jewel.spawnKinds[GameUtils.randomBelow(this.kindCount)];
                            }

                            // New jewels start 47 pixels, one row height, above row 0's centre and
                            // fall in from there.
                            placeJewel(0, colIndex, columnCenter(colIndex), rowCenter(0, colIndex) - 47, spawnKind);
                            ++this.spawnCount;
                            // spawnCount resets at 21, so every 21st spawn has a one-in-three roll
                            // for a random power mark.
                            if (this.spawnCount > 20) {
                                this.spawnCount = 0;
                                if (GameUtils.randomBelow(3) == 1) {
                                    cells[0][colIndex].power = Jewel.spawnPowers[GameUtils.randomBelow(4)];
                                }
                            }
                        }
                    }
                }

            }
            this.spawnEnabled = true;
            rowIndex = 0;
            while(rowIndex < 8) {
                for(colIndex = 0; colIndex < 7; ++colIndex) {
                    if (cells[rowIndex][colIndex] != null) {
                        // A false result from animate ends the jewel, which is then released and
                        // removed from the grid.
                        cells[rowIndex][colIndex].render();
                        cells[rowIndex][colIndex].decayFall();
                        if (!cells[rowIndex][colIndex].animate()) {
                            removeJewel(rowIndex, colIndex);
                        }
                    }
                }
                ++rowIndex;
            }
            // While the board is idle, now and then highlight a random settled jewel.
            if (this.allSettled) {
                // Counts down by scaled ticks only while every jewel is settled, then rearms at a
                // value from 60 to 239.
                this.glintTimer -= GameUtils.scaleInt(1);
                if (this.glintTimer <= 0) {
                    this.glintTimer = 60 + GameUtils.randomBelow(180);
                    int rowOffset = GameUtils.randomBelow(8);
                    int colOffset = GameUtils.randomBelow(7);

                    search:
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 7; col++) {
                            int targetRow = (row + rowOffset) % 8;
                            int targetCol = (col + colOffset) % 7;
                            // The search starts at a random cell and wraps over rows and columns,
                            // taking the first settled jewel whose row and column both differ from
                            // lastRow and lastCol. Example: offsets 5 and 3 try (5,3), (5,4),
                            // (5,5), (5,6), (5,0), (5,1), (5,2), then row 6.
                            if (hasState(targetRow, targetCol, 1) && this.lastRow != targetRow && this.lastCol != targetCol) {
                                GameCore.eventQueue.addEvent(69, 0, 0, columnCenter(targetCol), rowCenter(targetRow, targetCol));
                                break search;
                            }
                        }
                    }
                }
            }

            // Each 32 ticks of pending bonus blasts destroy one jewel.
            bonusBlast:
            if (bonusBlastTimer > 0 && bonusBlastTimer-- % 32 == 0) {
                // Targets are tried in three groups, and the first hit ends the block: non-plain
                // grid cells without a bomb flag, then cells below the legend gem in its column,
                // then any settled jewel. If no group finds a jewel, the blast is used up with no
                // effect, because the timer was already decremented.
                if (!this.allPlain) {
                    int rowOffset = GameUtils.randomBelow(8);
                    int colOffset = GameUtils.randomBelow(7);
                    for (int row = 0; row < 8; row++) {
                        for (int col = 0; col < 7; col++) {
                            int targetRow = (row + rowOffset) % 8;
                            int targetCol = (col + colOffset) % 7;
                            if (!this.grid.isPlain(targetRow, targetCol) && !this.grid.hasBombFlag(targetRow, targetCol) && hasState(targetRow, targetCol, 1)) {
                                triggerSpecial(targetRow, targetCol);
                                break bonusBlast;
                            }
                        }
                    }
                }

                if (legendOnBoard) {
                    // Targets only the rows below legendRow, starting at a random one and wrapping.
                    // With legendRow 4 there are 3 rows below, and with offset 1 the order is rows
                    // 6, 7, 5.
                    int rowsBelow = 8 - (this.legendRow + 1);
                    int offset = GameUtils.randomBelow(rowsBelow);

                    for (int row = this.legendRow + 1; row < 8; ++row) {
                        offset %= rowsBelow;
                        int targetRow = this.legendRow + 1 + offset;
                        int targetCol = this.legendCol;
                        if (cells[targetRow][targetCol] != null && hasState(targetRow, targetCol, 1)) {
                            triggerSpecial(targetRow, targetCol);
                            break bonusBlast;
                        }
                        ++offset;
                    }
                }

                int rowOffset = GameUtils.randomBelow(8);
                int colOffset = GameUtils.randomBelow(7);

                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 7; col++) {
                        int targetRow = (row + rowOffset) % 8;
                        int targetCol = (col + colOffset) % 7;
                        if (cells[targetRow][targetCol] != null && hasState(targetRow, targetCol, 1)) {
                            triggerSpecial(targetRow, targetCol);
                            break bonusBlast;
                        }
                    }
                }
            }

            // Phase 0 has no case, so nothing happens in it.
            switch (phase) {
                case -1:
                    // Retries random columns until findTopCell gives a row, then posts event 52
                    // with the grid column and row rather than pixel positions.
                    if (this.allPlain) {
                        do {
                            colIndex = GameUtils.randomBelow(7);
                            this.rowIndex = this.grid.findTopCell(colIndex);
                        } while(this.rowIndex == -1);

                        GameCore.eventQueue.addEvent(52, 0, 0, colIndex, this.rowIndex);
                        phase = 0;
                    }
                    break;
                case 1:
                    // The kind check guarantees a jewel at legendRow/legendCol before its fields are
                    // read.
                    if (legendReleased && this.kindAt(this.legendRow, this.legendCol) == 9) {
                        float drawX;
                        float drawY;
                        int effectStage;
                        if (cells[this.legendRow][this.legendCol].kind == 9) {
                            drawX = cells[this.legendRow][this.legendCol].posX + GameConfig.shakeX;
                            drawY = cells[this.legendRow][this.legendCol].posY + GameConfig.shakeY;
                            // The image changes every 2 scene ticks and runs through textIds
                            // backward: sceneTicks 10 gives stage 5, which draws textIds[9].
                            effectStage = GameConfig.sceneTicks / 2 % textIds.length;
                            GameContext.graphics.draw(textIds[textIds.length - 1 - effectStage], drawX, drawY, 1);
                        }

                        // The legend gem reached the bottom: clear the whole board.
                        if (cells[this.legendRow][this.legendCol].state == 1 && this.legendRow == this.grid.findBottomCell(this.legendCol)) {
                            removeJewel(this.legendRow, this.legendCol);
                            for (int row = 0; row < 8; row++) {
                                for (int col = 0; col < 7; col++) {
                                    // Every other jewel not already in state 3 starts its removal,
                                    // with one sound each.
                                    if (cells[row][col] != null && !hasState(row, col, 3)) {
                                        SoundManager.queueSound(2);
                                        cells[row][col].setState(3);
                                    }
                                }
                            }

                            GameCore.eventQueue.addEvent(53, 0, 0, columnCenter(this.legendCol), rowCenter(this.legendRow, this.legendCol));
                            phase = 2;
                            levelDone = true;
                        }
                    }
                    break;
                case 2:
                    // This is set after this tick's spawn step, so it blocks the next tick's
                    // spawn; each tick in phase 2 blocks it again.
                    this.spawnEnabled = false;
                    break;
            }

            rowIndex = 0;
            while(rowIndex < 8) {
                for(colIndex = 0; colIndex < 7; ++colIndex) {
                    if (cells[rowIndex][colIndex] != null) {
                        // Scale is reset every tick, so only the hint pulse below can change it.
                        cells[rowIndex][colIndex].scale = 1.0F;
                    }
                }

                ++rowIndex;
            }

            // After a long idle time, pulse the jewels of a possible move.
            if (this.pulseEnabled && this.moveFound) {
                // The pulse starts once a move has been found for 300 scaled ticks, and it keeps
                // running until refreshFlags resets it.
                this.hintTimer += GameUtils.scaleInt(1);
                if (this.hintTimer >= 300) {
                    this.pulsePhase += GameUtils.scaleValue(0.008F);
                    // A triangle wave between -0.2 and 0, so the scale swings from 1.0 down to 0.8
                    // and back. Example: pulsePhase 0.1 gives |0.1 - 0.2| - 0.2 = -0.1, a scale of
                    // 0.9; one cycle spans 0.4 of phase, which is 50 steps of 0.008.
                    this.pulseOffset = Math.abs(this.pulsePhase % 0.4F - 0.2F) - 0.2F;
                    rowIndex = 0;

                    while(rowIndex < 8) {
                        for(colIndex = 0; colIndex < 7; ++colIndex) {
                            if (cells[rowIndex][colIndex] != null && this.hintCells[rowIndex][colIndex] && cells[rowIndex][colIndex].state == 1) {
                                cells[rowIndex][colIndex].scale = 1.0F + this.pulseOffset;
                            }
                        }

                        ++rowIndex;
                    }

                    this.pulseEnabled = true;
                }
            } else {
                this.pulseEnabled = true;
            }

            // These offsets are drawn every tick, even when cleared is false.
            int removeRowOffset = GameUtils.randomBelow(8);
            int removeColOffset = GameUtils.randomBelow(7);
            // Once cleared, remove one jewel per tick; switch scene when none is left.
            clear:
            if (cleared) {
                // Each tick removes the first jewel found from a random start, setting it to state
                // 4 and animating it once before the reference is dropped. The scene changes to 11
                // only on a tick that finds no jewel left.
                for (int row = 0; row < 8; ++row) {
                    for (int col = 0; col < 7; ++col) {
                        int targetRow = (row + removeRowOffset) % 8;
                        int targetCol = (col + removeColOffset) % 7;
                        if (cells[targetRow][targetCol] != null) {
                            cells[targetRow][targetCol].setState(4);
                            cells[targetRow][targetCol].animate();
                            cells[targetRow][targetCol] = null;
                            break clear;
                        }
                    }
                }

                GameUtils.setScene(11);
            }
            // While a chain is pending, spawning, falling and swapping stay off. Every 8 scaled
            // ticks, one settled jewel of the kind held in chainKind is triggered.
            if (this.chainKind != -1) {
                this.spawnEnabled = false;
                this.fallEnabled = false;
                this.swapEnabled = false;
                // Counts scaled ticks. fireColourBomb zeroes pendingCounter, so the first trigger
                // waits a full 8.
                this.pendingCounter += GameUtils.scaleInt(1);
                if (this.pendingCounter >= 8) {
                    this.pendingCounter = 0;
                    int rowOffset = GameUtils.randomBelow(8);
                    int colOffset = GameUtils.randomBelow(7);

                    search:
                    {
                        for (int row = 0; row < 8; row++) {
                            for (int col = 0; col < 7; col++) {
                                int targetRow = (row + rowOffset) % 8;
                                int targetCol = (col + colOffset) % 7;
                                // kindAt returns -1 for an empty cell and chainKind is not -1
                                // here, so the state read never meets null.
                                if (this.kindAt(targetRow, targetCol) == this.chainKind && cells[targetRow][targetCol].state == 1) {
                                    this.triggerSpecial(targetRow, targetCol);
                                    break search;
                                }
                            }
                        }

                        // No jewel of that kind left: the chain ends.
                        this.chainKind = -1;
                    }
                }
            }
        }

        // Runs in any phase whenever the method gets this far; its result decides on the next tick
        // whether controls are switched off.
        this.boardActive = this.grid.drawAndTick();
    }

    /**
     * Returns -1 for a missing jewel, an empty grid cell or a bomb-flagged cell, and otherwise the
     * jewel's kind.
     */
    public final int kindAt(int row, int col) {
        return cells[row][col] != null && !this.grid.isEmpty(row, col) && !this.grid.hasBombFlag(row, col) ? cells[row][col].kind : -1;
    }

    /**
     * Two calls less than 2000 ms apart raise comboCount, and a longer gap resets it to 0.
     * Example: from comboCount 0, two quick calls bring it to 2, and the second one posts event 60
     * with value 1 at screen point 160, 240.
     */
    public final void recordCombo() {
        this.lastTickTime = System.currentTimeMillis();
        if (this.lastTickTime - this.prevTickTime < 2000L) {
            ++this.comboCount;
        } else {
            this.comboCount = 0;
        }

        this.prevTickTime = System.currentTimeMillis();
        if (this.comboCount >= 2) {
            GameCore.eventQueue.addEvent(60, this.comboCount - 1, 0, 160, 240);
        }
    }

    /**
     * Like kindAt, but it also returns -1 for a blast-flagged cell.
     */
    public final int freeKindAt(int row, int col) {
        return cells[row][col] != null && !this.grid.isEmpty(row, col) && !this.grid.hasBombFlag(row, col) && !this.grid.hasBlastFlag(row, col) ? cells[row][col].kind : -1;
    }

    /**
     * Advances the wait by one scaled frame and reports whether fewer than 60 have passed since
     * refreshFlags. With a step of 1, calls 1 to 59 return true and the 60th returns false.
     */
    public final boolean tickWait() {
        this.waitFrames += GameUtils.scaleInt(1);
        return this.waitFrames < 60;
    }
}
