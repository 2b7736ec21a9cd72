package com.game.JewelsLegend.effect;

/**
 * Pooled effect that frees its particle when the particle's animation first wraps.
 */
public final class Halo
implements Updatable
{
	private static final int[] emptyFrames = new int[0];
	private static final int[][] frames = new int[][] {emptyFrames};

	private static final int[][] animations =
	{
		{0, 0, 0, 0, 0, 0, 6553, 8}
	};

	private Particle sprite;
	private Particle[] pool;
	private boolean active;
	private Halo[] siblings;

	public Halo(Particle[] pool, Halo[] siblings, Particle sprite)
	{
		// pool: master particle array
		// siblings: array of all Halo instances
		// sprite: the particle assigned to this halo
		this.pool = pool;
		this.siblings = siblings;
		this.sprite = sprite;
		active = false;
	}

	@Override
	public final void update()
	{
		// Release halo when its particle animation finishes
		if (sprite.isFinished())
		{
			// isFinished is true only in the update where the step wrapped, so this runs after one
			// full cycle.
			release();
		}
	}

	public final void release()
	{
		// Mark halo as inactive and stop the particle
		active = false;
		sprite.stop();
	}
}
