/*
 * Applies the owner's anchor and margins to the shared banner on the handler's thread. It adds the
 * banner to the owner's container only when it is not already a child there, so repeated attaches
 * update the params instead of adding it twice.
 */
package com.game.JewelsLegend.ads;

import android.widget.RelativeLayout;

final class AdAttachTask implements Runnable {
	private AdBanner owner;

	AdAttachTask(AdBanner owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(owner.anchorRule, RelativeLayout.TRUE);
		adParams.leftMargin = owner.marginLeft;
		adParams.topMargin = owner.marginTop;
		try {
			if (owner.container.indexOfChild(AdBanner.adView) == -1) {
				owner.container.addView(AdBanner.adView, adParams);
			} else {
				AdBanner.adView.setLayoutParams(adParams);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
