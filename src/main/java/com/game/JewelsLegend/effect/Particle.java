/*
 * Animated sprite that integrates position, velocity and rotation, steps through frames from a
 * caller-supplied frame table and draws itself. A controller calls start, sets frameTable,
 * animTable and listener, then play picks an animation row that loads on the next update. Bits in
 * flags let a controller keep its own velocity (0x2000), acceleration (0x1000), frame timing
 * (0x4000) or region (0x800) across that load. After each step the listener runs and may stop the
 * particle before it draws.
 */
package com.game.JewelsLegend.effect;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.InputHandler;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.g2d.SpriteSheet;

public final class Particle
	implements InputHandler
{
	private int sourceX;
	private int sourceY;
	public float x;
	public float y;
	private float angle;
	public float velocityX;
	public float velocityY;
	private float angularVelocity;
	private float accelX;
	public float accelY;
	private float angularAccel;
	public float offsetX;
	public float offsetY;
	private int left;
	private int right;
	private int top;
	private int bottom;
	private int originX;
	private int originY;
	public int layer;
	public float scaleX;
	public float scaleY;
	private boolean flipX;
	private boolean flipY;
	public float rotation;
	private float red;
	private float green;
	private float blue;
	public float opacity;
	private boolean finished;
	public int flags;
	private boolean playing;
	private int phase;

	public int frameId;
	public int animIndex;
	private int pendingIndex;
	private int frameCount;
	public int frameStep;
	private int frameDuration;
	private int frameTimer;
	private boolean useSourceRect;

	public int[][] frameTable = null;
	public int[][] animTable = null;
	public Updatable listener = null;

	public Particle()
	{
		reset();
	}

	/**
	 * Restores unit scale, white tint and full opacity; frameTable, animTable and listener are
	 * left untouched.
	 */
	private void reset()
	{
		phase = 0;
		flags = 0;
		playing = false;

		frameId = 0;
		animIndex = 0;
		pendingIndex = 0;
		frameCount = 0;
		frameStep = 0;
		frameTimer = 0;
		useSourceRect = false;

		sourceX = 0;
		sourceY = 0;
		x = 0.0F;
		y = 0.0F;
		angle = 0.0F;
		velocityX = 0.0F;
		velocityY = 0.0F;
		angularVelocity = 0.0F;
		accelX = 0.0F;
		accelY = 0.0F;
		angularAccel = 0.0F;
		offsetX = 0.0F;
		offsetY = 0.0F;

		left = 0;
		right = 0;
		top = 0;
		bottom = 0;
		originX = 0;
		originY = 0;

		layer = 0;
		scaleX = 1.0F;
		scaleY = 1.0F;
		flipX = false;
		flipY = false;
		rotation = 0.0F;
		red = 1.0F;
		green = 1.0F;
		blue = 1.0F;
		opacity = 1.0F;

		finished = false;
	}

	private void updateFrame()
	{
		// 0x800 freezes the region. flipX swaps the edges read into left and right, and flipY
		// swaps those read into top and bottom.
		if ((flags & 0x800) == 0)
		{
			if (!flipX)
			{
				left = SpriteSheet.getLeft(frameId);
			}
			else
			{
				left = SpriteSheet.getRight(frameId);
			}

			if (!flipX)
			{
				right = SpriteSheet.getRight(frameId);
			}
			else
			{
				right = SpriteSheet.getLeft(frameId);
			}

			if (!flipY)
			{
				top = SpriteSheet.getTop(frameId);
			}
			else
			{
				top = SpriteSheet.getBottom(frameId);
			}

			if (!flipY)
			{
				bottom = SpriteSheet.getBottom(frameId);
			}
			else
			{
				bottom = SpriteSheet.getTop(frameId);
			}

			originX = SpriteSheet.getOriginX(frameId);
			originY = SpriteSheet.getOriginY(frameId);
		}
	}

	@Override
	public final void update(float deltaTime)
	{
		if (!playing)
		{
			return;
		}

		// The snapshot is needed because flags is overwritten below, while the keep-bits passed to
		// play must still steer the row load.
		int flagsSnapshot = flags;

		// Handle animation phase transitions
		if ((flags & 0x8000) != 0)
		{
			animIndex = pendingIndex;
			int anim = animIndex;

			// Update physics properties from animation table
			if ((flagsSnapshot & 0x2000) == 0)
			{
				// Row columns 0–5 hold velocity and acceleration for x, y and angle; e.g. play(4,
				// 12288) sets 0x3000, so velocity and acceleration a controller assigned before
				// play survive.
				velocityX = animTable[anim][0];
				velocityY = animTable[anim][1];
				angularVelocity = animTable[anim][2];
			}

			if ((flagsSnapshot & 0x1000) == 0)
			{
				accelX = animTable[anim][3];
				accelY = animTable[anim][4];
				angularAccel = animTable[anim][5];
			}

			// Column 6 is frame duration in 1/65536 s units and column 7 is the frame count; 6553
			// is about 0.1 s per frame.
			frameDuration = animTable[anim][6];
			frameCount = animTable[anim][7];

			if ((flagsSnapshot & 0x4000) == 0)
			{
				frameStep = 0;
				frameTimer = frameDuration;
			}

			if ((flagsSnapshot & 0x800) == 0)
			{
				frameId = frameTable[animIndex][frameStep];
				updateFrame();
			}

			flags = -63489;
		}

		// Update physics
		if ((flags & 0x2000) == 0)
		{
			velocityX += accelX * deltaTime;
			velocityY += accelY * deltaTime;
			angularVelocity += angularAccel * deltaTime;
		}
		x += velocityX * deltaTime;
		y += velocityY * deltaTime;
		angle += angularVelocity * deltaTime;

		// Update animation frame
		finished = false;
		if ((flags & 0x4000) == 0)
		{
			// Converts seconds into the same fixed-point units; at deltaTime 0.0167 about 1092
			// units accrue, so a 6553 duration advances roughly every sixth tick.
			frameTimer = (int)(frameTimer + deltaTime * 65536.0F);

			if (frameTimer >= frameDuration)
			{
				// Subtracting keeps the overshoot so timing does not drift; finished is true only
				// on the tick when the last frame wraps to step 0.
				frameTimer -= frameDuration;
				frameStep += 1;
				if (frameStep >= frameCount)
				{
					frameStep = 0;
					finished = true;
				}
				frameId = frameTable[animIndex][frameStep];
				updateFrame();
			}
		}

		// Update linked lifecycle component
		if (listener != null)
		{
			// The listener sees this tick's finished value and may call stop, and the check below
			// then skips the draw.
			listener.update();
		}

		if (!playing)
		{
			return;
		}

		// Render sprite
		if (!useSourceRect)
		{
			GameContext.graphics.drawTransformed(frameId, x + offsetX, y + offsetY, layer, red, green, blue, opacity, scaleX, scaleY, rotation, flipX, flipY);
		}
		else
		{
			GameContext.graphics.drawSpriteRegion(frameId, x + offsetX, y + offsetY, layer, sourceX, sourceY, red, green, blue, opacity, scaleX, scaleY, rotation, flipX, flipY);
		}
	}

	/**
	 * Only bits 0x800–0x8000 are rebuilt here, from the 0x8000 load request plus flagBits; the
	 * index waits in pendingIndex until the next update.
	 */
	public final void play(int index, int flagBits)
	{
		flags = -63489;
		flags |= 0x8000 | flagBits;
		pendingIndex = index;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	/**
	 * Returns false without changing any state if already playing; otherwise flags 0x8000 with
	 * pendingIndex 0 loads row 0 on the next update, so frameTable and animTable must be set by
	 * then.
	 */
	public final boolean start(float x, float y)
	{
		if (playing)
		{
			return false;
		}

		reset();
		playing = true;
		flags = 0x8000;
		this.x = x;
		this.y = y;
		angle = 0;

		return true;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public final boolean onTouch(MotionEvent event)
	{
		if (event.getAction() != 0 && event.getAction() != 2)
		{
			event.getAction();
		}

		return false;
	}

	/**
	 * Dropping the listener means a released controller gets no more callbacks if the particle is
	 * started again.
	 */
	public final void stop()
	{
		playing = false;
		listener = null;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
