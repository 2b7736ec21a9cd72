/*
 * Activity entry point: onCreate builds GameCore, picks a 320x480 or 320x534 logical screen from
 * the device height, stores that size and a vertical offset in GameConfig, then sets up ads with
 * itself as the listener. Key and touch events go unchanged to GameCore's static dispatchers, and
 * the listener callback a marks the ad banner ready.
 */
package com.game.JewelsLegend;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.ads.AdBanner;
import com.game.JewelsLegend.data.GameConfig;
import com.google.ads.am;
import com.rabbit.gbd.b_2;
import com.rabbit.gbd.application.CCAndroidApplication;

public class main extends CCAndroidApplication implements am {

	private GameCore gameCore;

	@Override
	public final void a() {
		GameCore.adHelper.setReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The constructor fills GameCore's static scene manager and event queue, which the
		// forwarded input handlers below depend on.
		gameCore = new GameCore();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Displays up to 480 pixels tall use the 480 logical height with no offset; taller
		// displays use 534.
		if (displaymetrics.heightPixels <= 480) {
			AdBanner.smallScreen = true;
			a(this, gameCore, 480);
			GameConfig.screenWidth = 320;
			GameConfig.screenHeight = 480;
			GameConfig.screenOffset = 0;
		}
		else
		{
			AdBanner.smallScreen = false;
			a(this, gameCore, 534);
			GameConfig.screenWidth = 320;
			GameConfig.screenHeight = 534;
			// Example: with scaledDensity 1.5, 534 × 1.5 = 801; an 854-pixel display fits that, so
			// the offset is 50 / 1.5 ≈ 33.3, while an 800-pixel display does not, so the offset
			// stays 50.
			if (GameConfig.screenHeight * displaymetrics.scaledDensity <= displaymetrics.heightPixels) {
				GameConfig.screenOffset = 50 / displaymetrics.scaledDensity;
			} else {
				GameConfig.screenOffset = 50;
			}
		}
		b_2.e.a();
		b_2.h.a();
		GameCore.initAds(this, this);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return GameCore.dispatchKeyDown(keyCode,event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		return GameCore.dispatchKeyUp(keyCode, event);
	}

	@Override public boolean onTouchEvent(MotionEvent mevent) 
	{
		return GameCore.dispatchTouch(mevent);
	}

}
