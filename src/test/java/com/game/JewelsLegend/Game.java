/*
 * Drives the real main activity under Robolectric as a player would, and lets tests reach private
 * fields. Time only moves when frames idles the main looper, 16 ms per step, so every tap, scene
 * change and animation needs frames after it. until and start are built on that loop. tap and
 * touch turn canvas points into view pixels. get and set reach a named field by reflection, either
 * on an object or, when given a Class, a static field.
 */
package com.game.JewelsLegend;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.game.JewelsLegend.scene.SceneManager;
import com.rabbit.gbd.GameContext;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the game as a player would: main under Robolectric, frames, touches and keys. */
public final class Game {
	public final ActivityController<main> controller;
	public final main activity;

	private Game() {
		// setup takes the activity through create, start and resume, so the frame loop is running
		// once the constructor returns.
		controller = Robolectric.buildActivity(main.class).setup();
		activity = controller.get();
	}

	/** Starts the app and runs it until the main menu is shown and settled. */
	public static Game start() {
		Game game = new Game();
		game.frames(2);
		// The logo stays three seconds of wall-clock time: move its start back instead.
		set(get(GameCore.screenManager, "logoScene"), "startTime", 0L);
		game.until("MenuScreen", 400);
		game.frames(60);
		return game;
	}

	/** From the main menu: Play, then world 1. */
	public void toLevelList() {
		tap(160, 340);
		until("LevelScreen", 200);
		frames(40);
		tap(160, 175);
		until("LevelScene", 200);
		frames(40);
	}

	/** From the main menu to the level list, its first row, and Play on the help shown before it. */
	public void toFirstLevel() {
		toLevelList();
		tap(150, 90);
		until("HelpScene", 200);
		frames(30);
		tap(80, 468);
		until("GameScene", 200);
	}

	/** Stops the activity, as leaving it would, so that its frame loop ends. */
	public void close() {
		controller.pause().stop().destroy();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Runs frames until the named scene is shown. */
	public void until(String scene, int maxFrames) {
		// The scene is checked before each frame, so the method returns at once when the scene is
		// already shown. After maxFrames it fails and names the scene it reached.
		for (int i = 0; i < maxFrames && !scene.equals(scene()); i++) {
			frames(1);
		}
		if (!scene.equals(scene())) {
			throw new AssertionError("scene " + scene() + " instead of " + scene);
		}
	}

	/** The class name of the scene that SceneManager runs. */
	public String scene() {
		Object screen = get(GameCore.screenManager, "currentScreen");
		// This is null while SceneManager has no screen yet.
		return screen == null ? null : screen.getClass().getSimpleName();
	}

	/** Taps the canvas point (x, y): down, then up a frame later. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between down and up lets the game see the press before the release.
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void touch(int action, float x, float y) {
		// The game view is the ad layout's first child. Canvas points span 320 across and
		// canvasHeight down, so on a 640-wide view x 160 becomes 320.
		View view = GameContext.app.getAdLayout().getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 320f,
				y * view.getHeight() / GameContext.graphics.canvasHeight, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Whether the sprite was drawn in the last frame. */
	public boolean drawn(int id) {
		for (float[] entry : GameContext.graphics.drawList) {
			if ((int) entry[0] == id) {
				return true;
			}
		}
		return false;
	}

	public void screenshot(String path) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public static Object get(Object owner, String name) {
		try {
			Field field = field(owner, name);
			// A Class owner means a static field, which is read with a null instance.
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner instanceof Class ? null : owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		// getDeclaredField finds only fields declared on the type itself, not inherited ones. Its
		// NoSuchFieldException becomes an AssertionError in get and set.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
