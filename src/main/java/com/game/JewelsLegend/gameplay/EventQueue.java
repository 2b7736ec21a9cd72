package com.game.JewelsLegend.gameplay;

/** Buffers tap, swipe and release events; snapshot() copies them for reading and clears the buffers. */
public final class EventQueue {

	private static boolean snapshotClosed;
	private static boolean snapshotDirty;
	private static int tapHead;
	private static int swipeHead;
	private static int dragHead;
	private static boolean closed;
	private static boolean dirty;
	private static int savedTapHead;
	private static int savedSwipeHead;
	private static int savedDragHead;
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
	private static boolean[] dragValid = new boolean[1];
	private static int[] dragX = new int[1];
	private static int[] dragY = new int[1];
	private static boolean[] savedTapValid = new boolean[1];
	private static int[] savedTapX = new int[1];
	private static int[] savedTapY = new int[1];
	private static boolean[] savedSwipeValid = new boolean[1];
	private static int[] savedSwipeX = new int[1];
	private static int[] savedSwipeY = new int[1];
	private static boolean[] savedDragValid = new boolean[1];
	private static int[] savedDragX = new int[1];
	private static int[] savedDragY = new int[1];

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
			dragValid[idx] = false;
			dragX[idx] = 0;
			dragY[idx] = 0;
		}
		tapHead = 0;
		swipeHead = 0;
		dragHead = 0;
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
		savedDragHead = dragHead;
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
		System.arraycopy(dragValid, 0, savedDragValid, 0, dragHead + 1);
		System.arraycopy(dragX, 0, savedDragX, 0, dragHead + 1);
		System.arraycopy(dragY, 0, savedDragY, 0, dragHead + 1);
		clear();
	}

	public static void addDrag(int x, int y) {
		dirty = true;
		dragValid[dragHead] = true;
		dragX[dragHead] = x;
		dragY[dragHead] = y;
		dragHead++;
		if (dragHead > 0)
			dragHead = 0;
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

	/** Returns whether the most recently saved drag event is valid. */
	public static boolean isSavedDragValid() {
		return savedDragValid[savedDragHead];
	}

	/** Returns the x coordinate of the most recently saved drag event. */
	public static int getSavedDragX() {
		return savedDragX[savedDragHead];
	}

	/**
	 * Returns the y coordinate of the most recently saved drag event.
	 */
	public static int getSavedDragY() {
		return savedDragY[savedDragHead];
	}

	/**
	 * Returns whether close() had been called before the last snapshot.
	 */
	public static boolean isSnapshotClosed() {
		return snapshotClosed;
	}
}
