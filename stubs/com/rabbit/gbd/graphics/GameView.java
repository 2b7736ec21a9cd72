// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Engine-internal: the view the game is painted on; CCAndroidApplication creates it.
package com.rabbit.gbd.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class GameView extends View {
	private final Graphics graphics;

	/** Engine-internal: a view that paints the given Graphics' frames. */
	public GameView(Context context, Graphics graphics) {
		super(context);
		this.graphics = graphics;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		graphics.paint(canvas, getWidth(), getHeight());
	}
}
