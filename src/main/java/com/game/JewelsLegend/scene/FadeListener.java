/*
 * Turns the graphics transition callbacks into the shared GameConfig fade flags, always leaving
 * fadeInDone and fadeOutDone opposite. Scenes poll these flags in update, and LogoScene calls
 * showScene only once fadeInDone is set.
 */
package com.game.JewelsLegend.scene;

import com.game.JewelsLegend.data.GameConfig;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionListener;

final class FadeListener
  implements TransitionListener
{
  private SceneManager manager;

  FadeListener(SceneManager manager)
  {
    this.manager = manager;
  }

  @Override
  public final void onFadeInDone()
  {
    GameConfig.fadeInDone = true;
    GameConfig.fadeOutDone = false;
    // Frees texture slots 0 and 1 when the fade-in callback fires.
    GameContext.graphics.releaseTexture(0);
    GameContext.graphics.releaseTexture(1);
  }

  @Override
  public final void onFadeOutDone()
  {
    GameConfig.fadeOutDone = true;
    GameConfig.fadeInDone = false;
  }
}
