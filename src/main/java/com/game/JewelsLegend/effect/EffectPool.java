/*
 * Owns fixed pools of effect objects built over one shared array of 110 particles, which is carved
 * into slices: sparkles use 0–69, glints 70–99 and halos 100–109. init must run before updateAll
 * or releaseAll, or those methods hit null arrays. updateAll ticks every particle with the frame
 * delta.
 */
package com.game.JewelsLegend.effect;

import com.rabbit.gbd.utils.FrameTimer;

public final class EffectPool
{
	private static Particle[] particles;
	public static ActorController[] glints;
	private static Halo[] halos;
	public static Sparkle[] sparkles;

	public static void init()
	{
		particles = new Particle[110];
		sparkles = new Sparkle[70];
		glints = new ActorController[30];
		halos = new Halo[10];

		for (int i = 0; i < 110; i++)
		{
			particles[i] = new Particle();
		}

		for (int i = 0; i < 70; i++)
		{
			sparkles[i] = new Sparkle(particles, sparkles, particles[i]);
		}

		for (int i = 0; i < 30; i++)
		{
			glints[i] = new ActorController(particles, glints, particles[i + 70]);
		}

		for (int i = 0; i < 10; i++)
		{
			halos[i] = new Halo(particles, halos, particles[i + 100]);
		}
	}

	public static void updateAll()
	{
		float deltaTime = FrameTimer.getDeltaTime();

		for (Particle particle : particles)
		{
			particle.update(deltaTime);
		}
	}

	public static void releaseAll()
	{
		// Particles stop first, which also drops their listeners, and then each controller marks
		// itself inactive.
		for (int i = 0; i < 110; i++)
		{
			particles[i].stop();
		}

		for (int i = 0; i < 70; i++)
		{
			sparkles[i].release();
		}

		for (int i = 0; i < 30; i++)
		{
			glints[i].deactivate();
		}

		for (int i = 0; i < 10; i++)
		{
			halos[i].release();
		}
	}
}
