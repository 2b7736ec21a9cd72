package com.game.JewelsLegend.board;

/**
 * The board's settings for a level.
 */
final class BoardConfig {
	/** The level's phase; startLevel sets it back to 0. */
	int phase;
}
