/*
 * Declares an empty final class with no members or behavior.
 */
package com.game.JewelsLegend.gameplay;

public final class Defaults {
}
