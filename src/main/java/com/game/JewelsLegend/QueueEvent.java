package com.game.JewelsLegend;

/**
 * type is 0 until set or reset gives it 100. reset leaves extra, x and y as they were, which
 * is 0 on a fresh event.
 */
public final class QueueEvent {
	private int type = 0;
	private int id = 0;
	private int value;
	private long extra = 0;
	private int x = 0;
	private int y = 0;

	public final int getType() {
		return type;
	}

	public final void reset(int id) {
		this.type = 100;
		this.id = id;
		this.value = 0;
	}

	public final void set(int id, int value, int extra, int x, int y) {
		this.type = 100;
		this.id = id;
		this.value = value;
		this.extra = extra;
		this.x = x;
		this.y = y;
	}

	public final int getId() {
		return id;
	}

	public final int getValue() {
		return value;
	}

	public final long getExtra() {
		return extra;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
}
