/*
 * Holds the scene manager, event queue and ad banner in static fields so that input dispatch and
 * the lifecycle callbacks a through e can reach them without an instance; the constructor assigns
 * the first two and initAds the banner, so both must run before any dispatch. Key and touch input
 * go straight to the scene manager. The callbacks update the current scene, pause the ad, set
 * GameConfig's paused and resumed flags, and start the scene manager. showMoreGames posts
 * OpenMoreGamesTask, which sets moreGamesPending so that d reattaches the ad on the next resume.
 */
package com.game.JewelsLegend;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.ads.AdBanner;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.gameplay.CountdownBar;
import com.game.JewelsLegend.scene.SceneManager;
import com.google.ads.am;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.b_2;
import com.rabbit.gbd.c.i;
import com.rabbit.gbd.utils.g;
import com.rabbit.gbd.utils.h;

public final class GameCore implements i {

	public static EventQueue eventQueue;
	public static AdBanner adHelper;
	public static SceneManager screenManager;
	public static boolean moreGamesPending = false;

	public GameCore() {
		screenManager = new SceneManager();
		eventQueue = new EventQueue();
		GameConfig.random.setSeed(System.nanoTime());
	}

	public static void initAds(Activity ctx, am listener) {
		adHelper = new AdBanner(ctx, listener);
	}

	public static boolean dispatchKeyDown(int keyCode, KeyEvent event)
	{
		return screenManager.onKeyDown(keyCode, event);
	}

	public static boolean dispatchTouch(MotionEvent mevent)
	{
		// The event's coordinates are rewritten in place with the values from b_2.b.a and b_2.b.b,
		// so the scene manager and every handler after it read those instead of the raw ones.
		mevent.setLocation(b_2.b.a(mevent.getX()), b_2.b.b(mevent.getY()));
		return screenManager.onTouch(mevent);
	}

	public static boolean dispatchKeyUp(int keyCode, KeyEvent event)
	{
		return screenManager.onKeyUp(keyCode, event);
	}

	public static void showMoreGames() {
		Handler h = GameContext.app.getHandler();
		// With no handler the request is dropped and nothing opens.
		if (h != null) {
			h.post(new OpenMoreGamesTask());
		}
	}

	@Override
	public final void a() {
		screenManager.updateCurrent();
	}

	@Override
	public final void b() {
		if (adHelper != null) {
			AdBanner.pauseAd();
		}
	}

	@Override
	public final void c() {
                GameConfig.gamePaused = true;
                h.b();
	}

	@Override
	public final void d() {

		// Clearing the flag here makes the ad reattach once for each visit to the more-games
		// screen.
		if (moreGamesPending && adHelper != null) {
			adHelper.attachAd();
			moreGamesPending = false;
		}
		CountdownBar.resume();
                GameConfig.gameResumed = true;
		h.c();
		try {
                    Thread.sleep(6);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
	}

	@Override
	public final void e() {
		screenManager.start();
		g.a();
	}

}
