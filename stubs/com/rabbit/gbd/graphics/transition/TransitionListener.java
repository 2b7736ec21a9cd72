// Stand-in for the com.rabbit.gbd engine, which can't be had.
// Told when a fade ends. The names are crossed on purpose (the game relies on it):
// onFadeInDone() follows FadeOutToBlack, onFadeOutDone() follows FadeInFromBlack.
package com.rabbit.gbd.graphics.transition;

public interface TransitionListener {
	void onFadeInDone();

	void onFadeOutDone();
}
