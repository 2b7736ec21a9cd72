/*
 * Applies the owner's visible flag to the shared banner; GONE, unlike INVISIBLE, frees the
 * banner's layout space.
 */
package com.game.JewelsLegend.ads;

import android.view.View;

final class AdVisibilityTask implements Runnable {
	private AdBanner owner;

	AdVisibilityTask(AdBanner owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.visible) {
			AdBanner.adView.setVisibility(View.VISIBLE);
		} else {
			AdBanner.adView.setVisibility(View.GONE);
		}
	}
	
}
