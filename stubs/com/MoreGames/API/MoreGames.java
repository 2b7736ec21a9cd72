/*
 * Stand-in for the MoreGames cross-promotion service (com.MoreGames.API), which can't be had
 * here: its screen only names itself.
 */
package com.MoreGames.API;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MoreGames extends Activity {
	/** The service would fetch its list of games here; the stand-in has none to fetch. */
	public static void init(Activity activity) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MoreGames");
		setContentView(text);
	}
}
