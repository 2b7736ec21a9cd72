/*
 * Contract each scene meets: a per-frame update that takes a delta, and key-down, touch and key-up
 * handlers that each return a boolean.
 */
package com.game.JewelsLegend;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputHandler {
	void update(float delta);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onTouch(MotionEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);
}
