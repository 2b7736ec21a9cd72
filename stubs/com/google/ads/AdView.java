/*
 * Stand-in for the ad service's banner view (com.google.ads), which can't be had here: a plain
 * bar with the word "Ad" that serves no ads and contacts no server.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AdView extends View {
	private final as size;
	private am listener;
	private boolean stopped;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Activity activity, as size, String publisherId) {
		super(activity);
		this.size = size;
	}

	public final void a(am listener) {
		this.listener = listener;
	}

	/** Loads the request: the ad is reported ready once this call has returned. */
	public final void a(ai request) {
		stopped = false;
		// Unlike a real ad banner, which fetches its ad from a server first, this reports ready on
		// the next main-looper turn, and not at all if a() or b() ran before then.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!stopped && listener != null) {
					listener.a();
				}
			}
		});
	}

	/** Stops the banner. */
	public final void a() {
		stopped = true;
	}

	/** Stops loading. */
	public final void b() {
		stopped = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(40, 40, 90));
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() * 0.5f);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
	}
}
