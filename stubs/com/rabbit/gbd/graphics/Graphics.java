// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Keeps each frame's draw list, the loaded texture and the running fade, and paints
// every sprite as a solid box (with its word, if any) on a 320 x canvasHeight canvas.
package com.rabbit.gbd.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.g2d.SpriteSheet;
import com.rabbit.gbd.graphics.transition.TransitionListener;
import com.rabbit.gbd.graphics.transition.TransitionType;
import com.rabbit.gbd.utils.FrameClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class Graphics {
	private static final float FADE_SECONDS = 0.5f;

	/** One entry per drawn sprite: {id, x, y, layer, scaleX, scaleY, alpha}. */
	public final ArrayList<float[]> drawList = new ArrayList<>();
	/** Name of the loaded texture, null when released. */
	public String texture;
	public int textureFrame;
	/** Height of the game canvas, which is always 320 wide. */
	public final int canvasHeight;

	private TransitionListener transitionListener;
	private TransitionType fade;
	private float fadeTime;
	private boolean black;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public Graphics(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public void draw(int id, float x, float y, int layer) {
		drawTransformed(id, x, y, layer, 1f, 1f, 1f, 1f, 1f, 1f, 0f, false, false);
	}

	public void drawTransformed(int id, float x, float y, int layer, float red, float green, float blue,
			float alpha, float scaleX, float scaleY, float rotation, boolean flipX, boolean flipY) {
		if (id >= 0) {
			drawList.add(new float[] { id, x, y, layer, scaleX, scaleY, alpha });
		}
	}

	public void drawSpriteRegion(int id, float x, float y, int layer, int sourceX, int sourceY, float red,
			float green, float blue, float alpha, float scaleX, float scaleY, float rotation, boolean flipX,
			boolean flipY) {
		drawTransformed(id, x, y, layer, red, green, blue, alpha, scaleX, scaleY, rotation, flipX, flipY);
	}

	public void loadTexture(String name) {
		texture = name;
		textureFrame = 0;
	}

	/** Slot 0 holds the texture; other slots hold nothing in the stand-in. */
	public void releaseTexture(int slot) {
		if (slot == 0) {
			texture = null;
		}
	}

	public void setFrame(int frame) {
		textureFrame = frame;
	}

	public void startTransition(TransitionType type) {
		fade = type;
		fadeTime = 0f;
	}

	public void setTransitionListener(TransitionListener l) {
		transitionListener = l;
	}

	/** Reads the sprite data asset into SpriteSheet. */
	public void loadActions(String path) {
		try (InputStream in = GameContext.app.getAssets().open(path)) {
			SpriteSheet.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// loadSprite and finishSpriteLoading do nothing: the stand-in keeps no sprite images
	// (boxes come from the sprite data).
	public void loadSprite(int i) {
	}

	public void finishSpriteLoading() {
	}

	/** Does nothing: the stand-in repaints whole frames, scaled to the view. */
	public void resize(float w, float h) {
	}

	/** Engine-internal: called by the frame loop before the game draws a frame. */
	public void beginFrame() {
		drawList.clear();
	}

	/** Engine-internal: called by the frame loop after the game drew a frame; advances the fade. */
	public void endFrame() {
		if (fade == null) {
			return;
		}
		fadeTime += FrameClock.getDelta();
		if (fadeTime < FADE_SECONDS) {
			return;
		}
		TransitionType done = fade;
		fade = null;
		black = done == TransitionType.FadeOutToBlack;
		if (transitionListener != null) {
			// Crossed names on purpose: the game relies on this.
			if (black) {
				transitionListener.onFadeInDone();
			} else {
				transitionListener.onFadeOutDone();
			}
		}
	}

	/** Paints the current frame; called by GameView.onDraw. */
	void paint(Canvas canvas, int viewWidth, int viewHeight) {
		canvas.save();
		canvas.scale(viewWidth / 320f, viewHeight / (float) canvasHeight);
		int background = Color.BLACK;
		if (texture != null) {
			float hue = ((texture.hashCode() & 0xffff) * 0.618034f + textureFrame * 0.381966f) % 1f;
			background = Color.HSVToColor(new float[] { hue * 360f, 0.4f, 0.35f });
		}
		canvas.drawColor(background);

		ArrayList<float[]> sorted = new ArrayList<>(drawList);
		sorted.sort((p, q) -> Float.compare(p[3], q[3]));
		for (float[] entry : sorted) {
			paintSprite(canvas, entry);
		}

		float veil = black ? 1f : 0f;
		if (fade != null) {
			float t = Math.min(fadeTime / FADE_SECONDS, 1f);
			veil = fade == TransitionType.FadeOutToBlack ? t : 1f - t;
		}
		if (veil > 0f) {
			canvas.drawColor(Color.argb(Math.round(veil * 255), 0, 0, 0));
		}
		canvas.restore();
	}

	private void paintSprite(Canvas canvas, float[] entry) {
		int id = (int) entry[0];
		float x = entry[1], y = entry[2], scaleX = entry[4], scaleY = entry[5];
		int alpha = Math.round(Math.max(0f, Math.min(1f, entry[6])) * 255);
		rect.set(x + SpriteSheet.getLeft(id) * scaleX, y + SpriteSheet.getTop(id) * scaleY,
				x + SpriteSheet.getRight(id) * scaleX, y + SpriteSheet.getBottom(id) * scaleY);
		rect.sort();
		int colour = Color.HSVToColor(alpha, new float[] { (id * 0.618034f) % 1f * 360f, 0.55f, 0.9f });
		paint.setColor(colour);
		canvas.drawRect(rect, paint);

		String word = SpriteSheet.word(id);
		if (word == null || rect.height() <= 0f) {
			return;
		}
		int luminance = (299 * Color.red(colour) + 587 * Color.green(colour) + 114 * Color.blue(colour)) / 1000;
		paint.setColor(luminance > 140 ? Color.BLACK : Color.WHITE);
		paint.setAlpha(alpha);
		paint.setTextAlign(Paint.Align.CENTER);
		float size = Math.min(rect.height() * 0.6f, 28f);
		paint.setTextSize(size);
		while (size > 1f && paint.measureText(word) > rect.width()) {
			size *= 0.9f;
			paint.setTextSize(size);
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		canvas.drawText(word, rect.centerX(), rect.centerY() - (metrics.ascent + metrics.descent) / 2f, paint);
	}
}
