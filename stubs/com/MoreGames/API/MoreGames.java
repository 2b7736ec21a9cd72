/*
 * Stand-in for the MoreGames cross-promotion service (com.MoreGames.API), which can't be had
 * here: its screen only names itself.
 */
package com.MoreGames.API;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MoreGames extends Activity {
	static Activity host;

	/** Remembers the game's activity; the stand-in has nothing to fetch. */
	public static void init(Activity activity) {
		host = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MoreGames");
		setContentView(text);
	}
}
