package com.game.JewelsLegend.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.gameplay.BlinkRenderer;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.game.JewelsLegend.gameplay.FooterRenderer;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionType;

/**
 * Level-select list of 100 rows. GameConfig.phase drives it: 32 slides the list and back
 * button in, 33 scrolls and takes taps, 34 slides out and then changes scene.
 */
public final class LevelScene implements InputHandler
{
  private static final int[] pillarFrames = { 281, 281 };
  private static final int[] rowNumberFrames = { 287, 288, 289, 290, 291, 292, 293, 294, 295, 296 };
  private static final int[] scoreFrames = { 297, 298, 299, 300, 301, 302, 303, 304, 305, 306 };
  private static final int[] bestFrames = { 308, 309, 310, 311, 312, 313, 314, 315, 316, 317 };
  private final int rowCount = 100;
  private final int marginX = 6;
  private final int startY = 60;
  private final int rowSpacing = 64;
  private final int minY = -4;
  private final int maxY = 429;
  private final int firstRow = 1;
  private boolean animating;
  private int scrollX;
  private int scrollY;
  private int offsetX;
  private int pendingState;
  private final int hiddenOffset = -350;
  private final int baseOffset = 0;
  private final int offsetSpeed = 12;
  private final int hiddenScroll = 520;
  private final int scrollTarget = 465;
  private final int scrollSpeed = 8;

  private static boolean isOnScreen(int y)
  {
    return (y > -4) && (y <= 429);
  }

  private static boolean isUnlocked(int row)
  {
    return row <= SaveData.getLevelCount(GameConfig.worldId);
  }

  public final void enter()
  {
    this.animating = false;
    this.scrollX = hiddenScroll;
    this.offsetX = hiddenOffset;
    GameConfig.sceneTicks = 0;
    GameConfig.currentScene = GameConfig.targetScene;
    EventQueue.clear();
    GameUtils.resetInput();
    EffectPool.releaseAll();
    GameUtils.setScene(32);
    GameContext.graphics.loadTexture("levela.tex");
    GameContext.graphics.startTransition(TransitionType.FadeInFromBlack);
    GameConfig.fadeState = 1;
  }

  @Override
  public final void update(float deltaTime)
  {
    GameCore.adHelper.hideIfEnabled();
    synchronized (this)
    {
      // Locks this scene, as onTouch does, so taps and swipes are not queued while the snapshot is
      // taken.
      EventQueue.snapshot();
    }
    GameUtils.updateFrameTiming();
    switch (GameConfig.phase)
    {
    case 32:
    {
      // slide the list and the back button in
      // clampStep returns a step that is added to the current value, and the sum is cut to int.
      // scrollX eases from 520 toward 465.
      this.scrollX = (int)(this.scrollX + GameUtils.clampStep(this.scrollX, scrollTarget, GameUtils.scaleInt(scrollSpeed)));
      this.offsetX = (int)(this.offsetX + GameUtils.clampStep(this.offsetX, baseOffset, GameUtils.scaleInt(offsetSpeed)));
      // The list only becomes interactive once offsetX lands exactly on 0.
      if (this.offsetX == baseOffset)
        GameUtils.setScene(33);
      break;
    }
    case 33:
    {
      GameUtils.updateSwipe();
      this.scrollY -= GameUtils.updateMomentum();
      // keep the list inside its scroll range
      if (this.scrollY > 0)
        this.scrollY = 0;
      // Lower scroll bound. At -5967 the last row (99) has its top at 60 + 99*64 - 5967 = 429.
      if (this.scrollY < -5967)
        this.scrollY = -5967;
      for (int row = 0; row < rowCount; row++)
      {
        // Same formula as the drawing loop (60 + row*64 + scrollY), so hit areas line up with
        // drawn rows.
        int rowY = this.scrollY + startY + row * rowSpacing;
        if (isOnScreen(rowY))
        {
          // Row buttons use ids 300..399. The selection loop below maps hilightOpt back to a row by
          // subtracting 300.
          BlinkRenderer.drawBlinking(row + 300, rowY);
          // Locked rows can be triggered too. Only unlocked ones are acted on when hilightOpt is
          // read.
          if (GameUtils.isTapValid() && GameUtils.isReleaseHit(rowY))
            BlinkRenderer.trigger(row + 300);
        }
      }
      break;
    }
    case 34:
    {
      // slide everything out, then switch to the chosen scene
      this.scrollX = (int)(this.scrollX + GameUtils.clampStep(this.scrollX, hiddenScroll, GameUtils.scaleInt(scrollSpeed)));
      this.offsetX = (int)(this.offsetX + GameUtils.clampStep(this.offsetX, hiddenOffset, GameUtils.scaleInt(offsetSpeed)));
      // The scene change is requested only when offsetX lands exactly on -350.
      if (this.offsetX == hiddenOffset)
        GameUtils.setNextScene(this.pendingState);
      break;
    }
    default:
      break;
    }
    GameContext.graphics.draw(278, 0, 0, 3);
    GameContext.graphics.draw(279, 0, 490, 3);
    int row = 0;
    int rowTop = startY;
    while (row < rowCount)
    {
      int y = rowTop + this.scrollY;
      if (isOnScreen(y))
      {
        // even rows slide in from the left, odd rows from the right
        int x;
        // At offsetX -350, even rows start at x = -344 and odd rows at x = 356. Both meet at x = 6
        // when offsetX reaches 0.
        if (row % 2 == 0)
          x = this.offsetX + marginX;
        else
          x = marginX - this.offsetX;
        GameContext.graphics.draw(pillarFrames[(row % 2)], x, y, 1);
        // row is zero-based and compared with <=, so a level count of 3 unlocks rows 0 to 3.
        if (isUnlocked(row))
          GameContext.graphics.draw(282, x + 25, y + 27, 1);
        else
          GameContext.graphics.draw(283, x + 25, y + 27, 1);
        if (isUnlocked(row))
          GameUtils.drawNumberSprites(row + 1, x + 25, y + 28, 12, 1, 5, rowNumberFrames, 1);
        else
          GameContext.graphics.draw(284, x + 25, y + 28, 1);
        GameContext.graphics.draw(322, x + 92, y + 16, 1);
        if (isUnlocked(row))
          GameUtils.drawNumberSprites(SaveData.getScore(row), x + 92, y + 44, 12, 1, 5, scoreFrames, 1);
        else
          GameContext.graphics.draw(307, x + 92, y + 44, 1);
        GameContext.graphics.draw(321, x + 194, y + 16, 1);
        if (isUnlocked(row))
          GameUtils.drawNumberSprites(SaveData.getBest(row), x + 194, y + 44, 12, 1, 5, bestFrames, 1);
        else
          GameContext.graphics.draw(318, x + 194, y + 44, 1);
        // stars fills three slots 18 px apart with sprite 319 and leaves the rest as 320. Values
        // of 3 or more fill all three.
        int stars = SaveData.getStars(row);
        if (stars > 0)
          GameContext.graphics.draw(319, x + 250 + 0, y + 28, 1);
        else
          GameContext.graphics.draw(320, x + 250 + 0, y + 28, 1);
        if (stars >= 2)
          GameContext.graphics.draw(319, x + 250 + 18, y + 28, 1);
        else
          GameContext.graphics.draw(320, x + 250 + 18, y + 28, 1);
        if (stars >= 3)
          GameContext.graphics.draw(319, x + 250 + 36, y + 28, 1);
        else
          GameContext.graphics.draw(320, x + 250 + 36, y + 28, 1);
      }
      row++;
      rowTop += rowSpacing;
    }
    // The back button is live only while scrollX sits exactly at 465, which is only during state
    // 33. onKeyDown checks the same flag.
    this.animating = false;
    if (this.scrollX == scrollTarget)
      this.animating = true;
    BlinkRenderer.drawButton(13, 285, 286, 256, this.scrollX, 6, this.animating);
    BlinkRenderer.updateBlink();
    switch (BlinkRenderer.hilightOpt)
    {
    case 13:
      this.pendingState = 9;
      GameUtils.setScene(34);
      break;
    default:
      break;
    }
    for (int n = 0; n < rowCount; n++)
    {
      // Only an unlocked row starts a level. Its index goes into GameConfig.levelIndex before
      // the slide-out begins.
      if ((BlinkRenderer.hilightOpt == n + 300) && (isUnlocked(n)))
      {
        GameConfig.levelIndex = n;
        this.pendingState = 4;
        GameUtils.setScene(34);
      }
    }
    // Cleared every frame so a press is acted on once.
    BlinkRenderer.hilightOpt = -1;
    FooterRenderer.drawFooter();
    SoundManager.flushSounds();
    EffectPool.updateAll();
    // The first frame of a scene change starts the fade. showScene runs only once
    // GameConfig.fadeInDone is set, which FadeListener.onFadeInDone does.
    if (GameConfig.currentScene != GameConfig.targetScene)
    {
      if (GameConfig.fadeState != 2)
      {
        GameContext.graphics.startTransition(TransitionType.FadeOutToBlack);
        GameConfig.fadeState = 2;
      }
      if (GameConfig.fadeInDone)
        GameCore.screenManager.showScene(GameConfig.targetScene);
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    default:
      return false;
    // Back is always consumed, but it presses the back button only while that button is live.
    case KeyEvent.KEYCODE_BACK:
    }
    if (this.animating)
      BlinkRenderer.trigger(13);
    return true;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return false;
  }

  @Override
  public final boolean onTouch(MotionEvent event)
  {
    // Down, move and up are queued as tap, swipe and release.
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      int x = (int)event.getX();
      int y = (int)event.getY();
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
