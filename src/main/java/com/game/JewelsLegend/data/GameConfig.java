/*
 * Holds state shared across scenes and the board as static fields without accessors. Any class
 * reads and writes these fields directly, and a field keeps its value across scene changes until
 * some code resets it. Tests set worldId, levelIndex, score, phase and mode directly before
 * driving the board or the results.
 */
package com.game.JewelsLegend.data;

import java.util.Random;

/**
 * Game state shared by every scene, one static field each.
 */
public final class GameConfig {
	/** The game phase: a scene's slide states (32 to 34) or the play phases of a level. */
	public static int phase;
	/** The phase before the last setScene. */
	public static int previousScene;
	/** Scaled frames since the last phase change. */
	public static int sceneTicks;
	/** The scene asked for; update() switches to it when it differs from currentScene. */
	public static int targetScene;
	/** The scene entered; each scene's enter() sets it to targetScene. */
	public static int currentScene;
	/** 1 while a fade-in runs, 2 once a scene has started its fade-out. */
	public static int fadeState;
	/** Set when a fade to black has ended; the scenes switch on it. */
	public static boolean fadeInDone;
	/** Set when a fade from black has ended. */
	public static boolean fadeOutDone;
	/** The world played: 1 or 2. */
	public static int worldId;
	/** The zero-based level index in the world. */
	public static int levelIndex;
	/** The board's rule set; GameScene.startLevel sets 2. */
	public static int mode;
	public static int score;
	public static int bestScore;
	/** Points still to count into score. */
	public static int bonusPoints;
	public static int helpPage;
	/** Set by GameCore when the app is paused and resumed; GameScene clears them each frame. */
	public static boolean gamePaused;
	public static boolean gameResumed;
	/** Set once the save has been read; only then is it written. */
	public static boolean loaded;
	public static boolean redrawNeeded;
	public static int shakeTimer;
	public static int shakeTick;
	/** This frame's shake offset. */
	public static int shakeX;
	/**
	 * Like shakeX, this is added to the drawn positions of cells, flags and power marks.
	 */
	public static int shakeY;
	public static int screenWidth;
	public static int screenHeight;
	public static float screenOffset;
	/** The ad banner's height. */
	public static float adHeight = 48;
	/**
	 * This is one generator shared by all. CellGrid lays out levels with its own seeded Random, so
	 * level layouts never draw on this one.
	 */
	public static Random random = new Random();
}
