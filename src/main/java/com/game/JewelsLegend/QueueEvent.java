package com.game.JewelsLegend;

/**
 * Alpha is 0 until set or reset gives it 100. reset leaves time, size and flag as they were, which
 * is 0 on a fresh event.
 */
public final class QueueEvent {
	private int alpha = 0;
	private int x = 0;
	private int y;
	private long time = 0;
	private int size = 0;
	private int flag = 0;

	public final int getAlpha() {
		return alpha;
	}

	public final void reset(int x) {
		this.alpha = 100;
		this.x = x;
		this.y = 0;
	}

	public final void set(int x, int y, int time, int size, int flag) {
		this.alpha = 100;
		this.x = x;
		this.y = y;
		this.time = time;
		this.size = size;
		this.flag = flag;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final long getTime() {
		return time;
	}

	public final int getSize() {
		return size;
	}

	public final int getFlag() {
		return flag;
	}
}
