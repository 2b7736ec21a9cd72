/*
 * Rebuilds the banner's params from the owner's current anchorRule and margins on the handler's
 * thread; unlike AdAttachTask, it never checks or adds the view to the container.
 */
package com.game.JewelsLegend.ads;

import android.widget.RelativeLayout;

final class AdLayoutTask implements Runnable {
	private AdBanner owner;

	AdLayoutTask(AdBanner owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(owner.anchorRule, RelativeLayout.TRUE);
		params.leftMargin = owner.marginLeft;
		params.topMargin = owner.marginTop;
		AdBanner.adView.setLayoutParams(params);
	}
}
