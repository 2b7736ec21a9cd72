// Stand-in for the com.rabbit.gbd engine, which can't be had.
// The kinds of screen fade Graphics.startTransition() can run.
package com.rabbit.gbd.graphics.transition;

public enum TransitionType {
	FadeInFromBlack,
	FadeOutToBlack
}
