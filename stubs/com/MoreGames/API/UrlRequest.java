/*
 * Stand-in for the MoreGames service's reporting (com.MoreGames.API), which can't be had here:
 * it contacts no host and only logs the URL it was given.
 */
package com.MoreGames.API;

import android.app.Activity;
import android.util.Log;

public final class UrlRequest {
	public static void send(Activity activity, String url) {
		Log.i("UrlRequest", url);
	}
}
