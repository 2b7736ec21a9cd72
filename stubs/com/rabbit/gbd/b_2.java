// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Touch coordinate conversion (b) and the engine's start-up steps (e, h).
package com.rabbit.gbd;

import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.rabbit.gbd.graphics.GameView;

public final class b_2 {
	/** The game view inside the app's layout, or null before CCAndroidApplication.a(). */
	private static View gameView() {
		RelativeLayout layout = GameContext.app == null ? null : GameContext.app.getAdLayout();
		for (int n = 0; layout != null && n < layout.getChildCount(); n++) {
			if (layout.getChildAt(n) instanceof GameView) {
				return layout.getChildAt(n);
			}
		}
		return null;
	}

	/** Turns a touch's view pixels into game canvas units. */
	public static final class b {
		public static float a(float x) {
			View view = gameView();
			if (view == null || view.getWidth() == 0) {
				return x;
			}
			return x * 320f / view.getWidth();
		}

		public static float b(float y) {
			View view = gameView();
			if (view == null || view.getHeight() == 0 || GameContext.graphics == null) {
				return y;
			}
			return y * GameContext.graphics.canvasHeight / view.getHeight();
		}
	}

	/** Start-up step: makes the game view focusable and requests focus. */
	public static final class e {
		public static void a() {
			View view = gameView();
			if (view != null) {
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
			}
		}
	}

	/** Start-up step: keeps the screen on while the game's window is shown. */
	public static final class h {
		public static void a() {
			if (GameContext.app != null) {
				GameContext.app.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
