/*
 * Builds a banner ad view, requests an ad for it and adds it to the application's ad layout,
 * anchored at the top. The view and the loaded flag are static, so every AdBanner and every posted
 * task share them. Visibility, anchor and attach changes are posted to the application's handler
 * as AdVisibilityTask, AdLayoutTask and AdAttachTask, which read this object's fields when they
 * run. When there is no handler the field is still changed, but nothing is posted. loaded gates
 * showIfEnabled and hideIfEnabled, and isShowing also needs setReady.
 */
package com.game.JewelsLegend.ads;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.google.ads.ai;
import com.google.ads.am;
import com.google.ads.as;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.application.CCAndroidApplication;

public final class AdBanner {
	/**
	 * Replaced by each constructor call, so pauseAd and the tasks act on whichever view was
	 * created last.
	 */
	public static AdView adView = null;
	public static boolean loaded = false;
	/** Set by main for screens up to 480 px tall. */
	public static boolean smallScreen = false;
	protected boolean visible = true;
	private boolean ready;
	protected int anchorRule;
	protected int marginTop;
	protected int marginLeft;
	protected RelativeLayout container;

	public AdBanner(final Activity activity, am listener) {
		this.visible = true;
		this.anchorRule = RelativeLayout.ALIGN_PARENT_TOP;
		container = ((CCAndroidApplication) GameContext.app).getAdLayout();
		
		// Create the ad.
		adView = new AdView(activity, as.a, "YOUR_ADMOB_PUBLISHER_ID");
		// Create an ad request.
		ai adRequest = new ai();
		// Start loading the ad in the background.
		adView.a(listener);
		adRequest.a();
		adView.a(adRequest);
		
		this.ready = false;
		this.marginTop = 0;
		this.marginLeft = 0;
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(anchorRule, RelativeLayout.TRUE);
		container.addView(adView, adParams);
	}

	public static void pauseAd() {
		if (adView != null) {
			adView.b();
			adView.a();
		}
	}
	public final void setEnabled(boolean enabled) {
		loaded = enabled;
	}

	public final void setReady() {
		this.ready = true;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		Handler handler = GameContext.app.getHandler();
		if (handler != null) {
			handler.post(new AdVisibilityTask(this));
		}
	}

	public final void attachAd() {
		if (adView != null) {
			Handler handler = GameContext.app.getHandler();
			if (handler != null)
				handler.post(new AdAttachTask(this));
		}
	}

	public final void removeAd() {
		if (adView != null) {
			container.removeView(adView);
		}
	}

	public final void layoutAd() {
		// Only the anchor changes here; AdLayoutTask later builds new params from it and the
		// margins, which moves the banner to the bottom of the container.
		this.anchorRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
		Handler handler = GameContext.app.getHandler();
		if (handler != null)
			handler.post(new AdLayoutTask(this));
	}

	public final void showIfEnabled() {
		if (loaded)
			setVisible(true);
	}

	public final void hideIfEnabled() {
		if (loaded)
			setVisible(false);
	}

	public final boolean isShowing() {
		return loaded && ready;
	}
}
