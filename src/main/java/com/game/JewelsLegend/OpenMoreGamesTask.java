/*
 * Posted through the app handler by GameCore.showMoreGames: it starts the MoreGames activity from
 * GameContext.app, removes the ad banner and sets moreGamesPending so GameCore.d reattaches the
 * banner.
 */
package com.game.JewelsLegend;

import android.app.Activity;
import android.content.Intent;

import com.MoreGames.API.MoreGames;
import com.rabbit.gbd.GameContext;

final class OpenMoreGamesTask implements Runnable {
	@Override
	public final void run() {
		Activity activity = ((Activity) GameContext.app);
		Intent i = new Intent(activity, MoreGames.class);
		activity.startActivity(i);
		GameCore.adHelper.removeAd();
		GameCore.moreGamesPending = true;
	}
}
