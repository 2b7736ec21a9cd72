// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Holds the engine's global objects, filled by CCAndroidApplication.a().
package com.rabbit.gbd;

import com.rabbit.gbd.application.CCAndroidApplication;
import com.rabbit.gbd.audio.Audio;
import com.rabbit.gbd.graphics.Graphics;

public final class GameContext {
	public static CCAndroidApplication app;
	public static Graphics graphics;
	public static Audio audio;
}
