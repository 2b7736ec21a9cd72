// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Keeps each sprite's box (left, top, right, bottom relative to its draw point)
// and optional word, read from the game's plain-text sprite data asset.
package com.rabbit.gbd.graphics.g2d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class SpriteSheet {
	private static final HashMap<Integer, int[]> boxes = new HashMap<>();
	private static final HashMap<Integer, String> words = new HashMap<>();
	private static int[] defaultBox = { -16, -16, 16, 16 };

	/** Reads sprite data (replacing the old): "# ...", "* l t r b" (default box), "id l t r b [word...]". */
	public static void load(InputStream in) throws IOException {
		boxes.clear();
		words.clear();
		defaultBox = new int[] { -16, -16, 16, 16 };
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\s+", 6);
			int[] box = new int[4];
			for (int n = 0; n < 4; n++) {
				box[n] = Integer.parseInt(parts[n + 1]);
			}
			if (parts[0].equals("*")) {
				defaultBox = box;
				continue;
			}
			int id = Integer.parseInt(parts[0]);
			boxes.put(id, box);
			if (parts.length > 5) {
				words.put(id, parts[5]);
			}
		}
	}

	private static int[] box(int id) {
		int[] box = boxes.get(id);
		return box != null ? box : defaultBox;
	}

	public static int getLeft(int id) {
		return box(id)[0];
	}

	public static int getTop(int id) {
		return box(id)[1];
	}

	public static int getRight(int id) {
		return box(id)[2];
	}

	public static int getBottom(int id) {
		return box(id)[3];
	}

	public static int getOriginX(int id) {
		return -getLeft(id);
	}

	public static int getOriginY(int id) {
		return -getTop(id);
	}

	/** The sprite's word, or null when it has none. */
	public static String word(int id) {
		return words.get(id);
	}
}
