/*
 * Keeps QueueEvent records in insertion order, with a separate count that getEvent checks before
 * reading and that clear uses to remove that many entries from the tail.
 */
package com.game.JewelsLegend;

import java.util.LinkedList;

public final class EventQueue {

	private LinkedList events;
	private int count;

	public EventQueue() {
		this.events = new LinkedList();
		this.clear();
	}

	public final int getCount() {
		return this.count;
	}

	public final void addEvent(int id) {
		QueueEvent event = new QueueEvent();
		event.reset(id);
		this.events.add(event);
		this.count++;
	}

	public final void addEvent(int id, int value, int extra, int x, int y) {
		QueueEvent event = new QueueEvent();
		event.set(id, value, extra, x, y);
		this.events.add(event);
		this.count++;
	}

	public final QueueEvent getEvent(int index) {
		// An index at or past count gives null; a negative index reaches LinkedList.get, which
		// throws IndexOutOfBoundsException.
		if (index >= count) {
			return null;
		}
		return (QueueEvent) this.events.get(index);
	}

	public final void clear() {
		if (this.events != null) {
			for (int i = 0; i < this.count; i++) {
				this.events.removeLast();
			}
		}
		this.count = 0;
	}
}
