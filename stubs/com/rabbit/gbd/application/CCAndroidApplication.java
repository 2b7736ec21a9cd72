// Stand-in for the com.rabbit.gbd engine, which can't be had.
// The engine's activity: sets up the game view and runs the frame loop on the main looper.
package com.rabbit.gbd.application;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.audio.Audio;
import com.rabbit.gbd.c.i;
import com.rabbit.gbd.graphics.GameView;
import com.rabbit.gbd.graphics.Graphics;
import com.rabbit.gbd.utils.FrameClock;
import com.rabbit.gbd.utils.GameClock;

public class CCAndroidApplication extends Activity {
	private static final long FRAME_MILLIS = 16;

	private i listener;
	private RelativeLayout layout;
	private GameView gameView;
	private Handler handler;
	private boolean running;
	private boolean started;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (!started) {
				started = true;
				listener.e();
			}
			FrameClock.tick();
			GameClock.reset();
			GameContext.graphics.beginFrame();
			listener.a();
			GameContext.graphics.endFrame();
			gameView.invalidate();
			if (running) {
				handler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	/** Sets up the engine for the launcher activity (this) and the game's listener. */
	public void a(Activity activity, i listener, int canvasHeight) {
		this.listener = listener;
		GameContext.app = this;
		GameContext.graphics = new Graphics(canvasHeight);
		GameContext.audio = new Audio();
		layout = new RelativeLayout(this);
		gameView = new GameView(this, GameContext.graphics);
		layout.addView(gameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		handler = new Handler(Looper.getMainLooper());
	}

	/** The content layout; the game adds its ad banner to it. */
	public RelativeLayout getAdLayout() {
		return layout;
	}

	/** The main-looper handler, null before a(). */
	public Handler getHandler() {
		return handler;
	}

	public void exit() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listener != null) {
			listener.c();
			listener.b();
			running = false;
			handler.removeCallbacks(frame);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listener != null) {
			listener.d();
			running = true;
			handler.removeCallbacks(frame);
			handler.post(frame);
		}
	}
}
