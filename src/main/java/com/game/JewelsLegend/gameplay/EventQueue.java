package com.game.JewelsLegend.gameplay;

/** Buffers tap, swipe and release events; snapshot() copies them for reading and clears the buffers. */
public final class EventQueue {

	private static boolean snapshotClosed;
	private static boolean snapshotDirty;
	private static int tapHead;
	private static int swipeHead;
	private static int releaseHead;
	private static boolean closed;
	private static boolean dirty;
	private static int savedTapHead;
	private static int savedSwipeHead;
	private static int savedReleaseHead;
	/**
	 * Every buffer has a single slot, so each event kind keeps only its latest event until
	 * snapshot.
	 */
	private static boolean[] tapValid = new boolean[1];
	private static int[] tapX = new int[1];
	private static int[] tapY = new int[1];
	private static boolean[] swipeValid = new boolean[1];
	private static int[] swipeX = new int[1];
	private static int[] swipeY = new int[1];
	private static boolean[] releaseValid = new boolean[1];
	private static int[] releaseX = new int[1];
	private static int[] releaseY = new int[1];
	private static boolean[] savedTapValid = new boolean[1];
	private static int[] savedTapX = new int[1];
	private static int[] savedTapY = new int[1];
	private static boolean[] savedSwipeValid = new boolean[1];
	private static int[] savedSwipeX = new int[1];
	private static int[] savedSwipeY = new int[1];
	private static boolean[] savedReleaseValid = new boolean[1];
	private static int[] savedReleaseX = new int[1];
	private static int[] savedReleaseY = new int[1];

	/**
	 * Empties the live buffers and reopens the queue. The saved copies are left as they are.
	 */
	public static void clear() {
		for (int idx = 0; idx <= 0; idx++) {
			tapValid[idx] = false;
			tapX[idx] = 0;
			tapY[idx] = 0;
			swipeValid[idx] = false;
			swipeX[idx] = 0;
			swipeY[idx] = 0;
			releaseValid[idx] = false;
			releaseX[idx] = 0;
			releaseY[idx] = 0;
		}
		tapHead = 0;
		swipeHead = 0;
		releaseHead = 0;
		closed = false;
	}

	public static void addTap(int x, int y) {
		dirty = true;
		tapValid[tapHead] = true;
		tapX[tapHead] = x;
		tapY[tapHead] = y;
		// one slot per kind, so the head always wraps back to 0
		tapHead++;
		if (tapHead > 0)
			tapHead = 0;
	}

	public static void close() {
		closed = true;
	}

	public static void addSwipe(int x, int y) {
		dirty = true;
		swipeValid[swipeHead] = true;
		swipeX[swipeHead] = x;
		swipeY[swipeHead] = y;
		swipeHead++;
		if (swipeHead > 0)
			swipeHead = 0;
	}

	/**
	 * Copies the heads, flags and slots 0..head into the saved set, then clears the live set.
	 * Readers see one frame's input while new events collect.
	 */
	public static void snapshot() {
		savedTapHead = tapHead;
		savedSwipeHead = swipeHead;
		savedReleaseHead = releaseHead;
		snapshotClosed = closed;
		snapshotDirty = dirty;

		// The copy length is head + 1; the head is always 0 here, so exactly one slot of each
		// one-slot array is copied.
		System.arraycopy(tapValid, 0, savedTapValid, 0, tapHead + 1);
		System.arraycopy(tapX, 0, savedTapX, 0, tapHead + 1);
		System.arraycopy(tapY, 0, savedTapY, 0, tapHead + 1);
		System.arraycopy(swipeValid, 0, savedSwipeValid, 0, swipeHead + 1);
		System.arraycopy(swipeX, 0, savedSwipeX, 0, swipeHead + 1);
		System.arraycopy(swipeY, 0, savedSwipeY, 0, swipeHead + 1);
		System.arraycopy(releaseValid, 0, savedReleaseValid, 0, releaseHead + 1);
		System.arraycopy(releaseX, 0, savedReleaseX, 0, releaseHead + 1);
		System.arraycopy(releaseY, 0, savedReleaseY, 0, releaseHead + 1);
		clear();
	}

	public static void addRelease(int x, int y) {
		dirty = true;
		releaseValid[releaseHead] = true;
		releaseX[releaseHead] = x;
		releaseY[releaseHead] = y;
		releaseHead++;
		if (releaseHead > 0)
			releaseHead = 0;
	}

	/** Returns the most recently saved tap event head index. */
	public static int getSavedTapHead() {
		return savedTapHead;
	}

	/** Returns whether the most recently saved tap event is valid. */
	public static boolean isSavedTapValid() {
		return savedTapValid[savedTapHead];
	}

	/** Returns the x coordinate of the most recently saved tap event. */
	public static int getSavedTapX() {
		return savedTapX[savedTapHead];
	}

	/** Returns the y coordinate of the most recently saved tap event. */
	public static int getSavedTapY() {
		return savedTapY[savedTapHead];
	}

	/** Returns whether the most recently saved swipe event is valid. */
	public static boolean isSavedSwipeValid() {
		return savedSwipeValid[savedSwipeHead];
	}

	/** Returns the x coordinate of the most recently saved swipe event. */
	public static int getSavedSwipeX() {
		return savedSwipeX[savedSwipeHead];
	}

	/** Returns the y coordinate of the most recently saved swipe event. */
	public static int getSavedSwipeY() {
		return savedSwipeY[savedSwipeHead];
	}

	/** Returns whether the most recently saved release event is valid. */
	public static boolean isSavedReleaseValid() {
		return savedReleaseValid[savedReleaseHead];
	}

	/** Returns the x coordinate of the most recently saved release event. */
	public static int getSavedReleaseX() {
		return savedReleaseX[savedReleaseHead];
	}

	/**
	 * Returns the y coordinate of the most recently saved release event.
	 */
	public static int getSavedReleaseY() {
		return savedReleaseY[savedReleaseHead];
	}

	/**
	 * Returns whether close() had been called before the last snapshot.
	 */
	public static boolean isSnapshotClosed() {
		return snapshotClosed;
	}
}
