/*
 * Shows the logo splash while it spreads startup loading over several frames, then moves to scene
 * 3. enter records the start time and starts a fade-in. Each update drains queued input. Once
 * GameConfig.fadeOutDone is set, each update advances frameCount and runs one loading step for
 * counts 1 to 4. After step 2, and more than three seconds after enter, it requests a single
 * fade-out and then switches to the menu when fadeInDone becomes true.
 */
package com.game.JewelsLegend.scene;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionType;

public final class LogoScene implements InputHandler
{
  /**
   * Counts updates since fadeOutDone was first seen; past 4 it keeps rising but triggers no
   * further steps.
   */
  private int frameCount;
  private long startTime;
  private long now;

  public final void enter()
  {
    this.frameCount = 0;
    this.startTime = System.currentTimeMillis();
    GameConfig.currentScene = GameConfig.targetScene;
    GameContext.graphics.loadTexture("logo.tex");
    GameContext.graphics.startTransition(TransitionType.FadeInFromBlack);
    GameConfig.fadeState = 1;
  }

  @Override
  public final void update(float deltaTime)
  {
    synchronized (this)
    {
      EventQueue.snapshot();
    }
    GameUtils.updateFrameTiming();
    if (GameConfig.fadeOutDone)
    {
      // spread the loading work over the first frames
      this.frameCount += 1;
      switch (this.frameCount)
      {
      case 1:
        MoreGames.init((Activity)GameContext.app);
        break;
      case 2:
        SaveData.load();
        SoundManager.applySettings();
        break;
      case 3:
        SoundManager.loadSoundConfig();
        break;
      case 4:
        GameContext.graphics.loadActions("image/sprite.act");
        for (int i = 0; i < 40; i++)
          GameContext.graphics.loadSprite(i);
        GameContext.graphics.finishSpriteLoading();
        break;
      default:
        break;
      }
    }
    // Requires step 2, so SaveData.load and applySettings have run before the logo can leave. For
    // example, if step 2 ran at 1.2 s, the logo still stays until more than 3000 ms have passed
    // since enter.
    if (this.frameCount >= 2)
    {
      this.now = System.currentTimeMillis();
      // show the logo for at least three seconds
      if (this.now - this.startTime > 3000L)
      {
        // fadeState 2 marks the fade-out as already requested, so later frames do not restart it.
        if (GameConfig.fadeState != 2)
        {
          GameContext.graphics.startTransition(TransitionType.FadeOutToBlack);
          GameConfig.fadeState = 2;
        }
        // showScene(3) replaces the current screen, so this update no longer runs on later frames.
        if (GameConfig.fadeInDone)
        {
          GameCore.screenManager.showScene(3);
          SoundManager.playMusic();
        }
      }
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return false;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return false;
  }

  @Override
  public final boolean onTouch(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      int x = (int)event.getX();
      int y = (int)event.getY();
      // Queues the touch under the same lock that update holds while it snapshots the queue.
      synchronized (this)
      {
        EventQueue.addTap(x, y);
        return false;
      }
    }
    if (event.getAction() == MotionEvent.ACTION_MOVE)
    {
      int x = (int)event.getX();
      int y = (int)event.getY();
      synchronized (this)
      {
        EventQueue.addSwipe(x, y);
        return false;
      }
    }
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      int x = (int)event.getX();
      int y = (int)event.getY();
      synchronized (this)
      {
        EventQueue.addRelease(x, y);
      }
    }
    return false;
  }
}
