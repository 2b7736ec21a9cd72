// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Hit-tests a point against a sprite's box from SpriteSheet.
package com.rabbit.gbd.graphics.g2d;

public final class SpriteRenderer {
	/** True when (x, y) lies in the box of sprite id drawn at (sx, sy). */
	public static boolean isTouchInSprite(int x, int y, int id, int sx, int sy) {
		int dx = x - sx;
		int dy = y - sy;
		return dx >= SpriteSheet.getLeft(id) && dx < SpriteSheet.getRight(id)
				&& dy >= SpriteSheet.getTop(id) && dy < SpriteSheet.getBottom(id);
	}
}
