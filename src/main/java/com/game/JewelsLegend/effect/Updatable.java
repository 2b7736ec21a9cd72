/*
 * Callback a Particle runs after each of its update steps while it is set as that particle's
 * listener.
 */
package com.game.JewelsLegend.effect;

public abstract interface Updatable
{
	public abstract void update();
}
