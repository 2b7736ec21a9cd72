/*
 * Owns one instance of each scene and forwards the frame loop and input to whichever scene is
 * current. start registers the fade listener and shows the logo. Scenes then call showScene with a
 * numeric id, which runs that scene's entry method and makes it the target of update,
 * updateCurrent, key and touch calls. Until a case sets it, currentScreen is null, and every
 * forwarded call then does nothing or returns false.
 */
package com.game.JewelsLegend.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.gameplay.IdleTimer;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.utils.FrameTimer;

public final class SceneManager implements InputHandler
{
  /**
   * Stays null until the first showScene; ids without a case, and id 8, leave it unchanged.
   */
  private InputHandler currentScreen = null;
  private FadeListener fadeListener = new FadeListener(this);
  private LogoScene logoScene;
  private LevelScreen levelScreen;
  private MenuScreen menuScene;
  private HelpScene helpScene;
  private LevelScene levelScene;
  private GameScene gameScene;

  public SceneManager()
  {
    EffectPool.init();
    this.logoScene = new LogoScene();
    this.levelScreen = new LevelScreen();
    this.menuScene = new MenuScreen();
    this.helpScene = new HelpScene();
    this.levelScene = new LevelScene();
    this.gameScene = new GameScene();
  }

  public final void start()
  {
    // Registered before showScene(2), so the logo's fade-in already reports to FadeListener.
    GameContext.graphics.setTransitionListener(this.fadeListener);
    showScene(2);
    GameCore.adHelper.setEnabled(true);
    GameCore.adHelper.layoutAd();
    IdleTimer.start();
    GameConfig.loaded = false;
  }

  @Override
  public final void update(float deltaTime)
  {
    if (this.currentScreen != null)
      this.currentScreen.update(deltaTime);
  }

  public final void showScene(int sceneId)
  {
    switch (sceneId)
    {
    case 2:
      this.logoScene.enter();
      this.currentScreen = this.logoScene;
      break;
    case 3:
      this.menuScene.start();
      this.currentScreen = this.menuScene;
      break;
    case 4:
      // startLevel can refuse; the previous screen then stays current.
      if (GameScene.startLevel())
        this.currentScreen = this.gameScene;
      break;
    case 5:
      // restartLevel's result is not checked, so this case always switches to the game scene.
      GameScene.restartLevel();
      this.currentScreen = this.gameScene;
      break;
    case 6:
      this.levelScene.enter();
      this.currentScreen = this.levelScene;
      break;
    case 7:
      this.helpScene.enter();
      this.currentScreen = this.helpScene;
      break;
    case 8:
      // save progress and quit
      SaveData.reload();
      GameContext.app.exit();
      break;
    case 9:
      this.levelScreen.enter();
      this.currentScreen = this.levelScreen;
      break;
    default:
      break;
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return this.currentScreen != null ? this.currentScreen.onKeyDown(keyCode, event) : false;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return this.currentScreen != null ? this.currentScreen.onKeyUp(keyCode, event) : false;
  }

  @Override
  public final boolean onTouch(MotionEvent event)
  {
    // The scene's return value is ignored, so every touch is reported as unhandled.
    if (this.currentScreen != null)
      this.currentScreen.onTouch(event);
    return false;
  }

  /**
   * Forwards like update, but reads the delta from FrameTimer instead of taking it from the
   * caller.
   */
  public final void updateCurrent()
  {
    float delta = FrameTimer.getDelta();
    if (this.currentScreen != null)
      this.currentScreen.update(delta);
  }
}
