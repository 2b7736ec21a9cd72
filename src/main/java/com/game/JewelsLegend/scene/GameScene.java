/*
 * Runs one level's screen frame by frame. The static startLevel and restartLevel methods set up
 * shared GameConfig state and load a background. Each update then runs a per-phase step, draws the
 * HUD and phase buttons, acts on the highlighted button, and turns queued events into sounds,
 * effects and bonus points. Touch and back-key callbacks push input into EventQueue while holding
 * the lock on this scene object, and update takes the same lock before snapshotting it. A scene
 * change happens when targetScene differs from currentScene: update fades out, then hands over
 * through screenManager once fadeInDone is set.
 */
package com.game.JewelsLegend.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.QueueEvent;
import com.game.JewelsLegend.board.GemBoard;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.data.SpriteIds;
import com.game.JewelsLegend.effect.EffectPool;
import com.game.JewelsLegend.gameplay.BlinkRenderer;
import com.game.JewelsLegend.gameplay.CountdownBar;
import com.game.JewelsLegend.gameplay.Defaults;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.game.JewelsLegend.gameplay.FooterRenderer;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SceneController;
import com.game.JewelsLegend.gameplay.SlideInPanel;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionType;
import com.rabbit.gbd.utils.GameClock;

public final class GameScene implements InputHandler
{

    /**
     * Board instance driven from update through resetBoard, startLevel and update; its paused,
     * legendReleased and tipDismissed flags are static and are read or set from this class too.
     */
    private GemBoard board = new GemBoard();
    private Defaults hudLayer = new Defaults();
    private CountdownBar logicLayer = new CountdownBar();
    /**
     * Two rows of five background textures: row 0 is used for worldId 1 and row 1 for any other
     * world. Row 1 is row 0 shifted left by two, so the same level group shows a different picture
     * in each world.
     */
    private static final String[][] sceneTextures = {
        {
            "scene_a1.tex", "scene_a2.tex", "scene_a3.tex", "scene_a4.tex", "scene_a5.tex"
        }, {
            "scene_a3.tex", "scene_a4.tex", "scene_a5.tex", "scene_a1.tex", "scene_a2.tex"
        }
    };

    public GameScene()
    {
    }

    /**
     * Sets mode 2, clears the pause and resume flags and sets scene 1, then branches on
     * levelIndex. A nonzero index loads the background and returns true. Index 0 instead gives
     * HelpScene the parameters 4 and 1, shows scene 7 and returns false.
     */
    public static boolean startLevel()
    {
        GameConfig.mode = 2;
        // Copying targetScene into currentScene first keeps update from seeing a mismatch and
        // starting a fade-out at once.
        GameConfig.currentScene = GameConfig.targetScene;
        GameConfig.gamePaused = false;
        GameConfig.gameResumed = false;
        GameUtils.setScene(1);
        if(GameConfig.levelIndex != 0)
        {
            loadLevelBackground();
            return true;
        } else
        {
            HelpScene.setParams(4, 1);
            GameCore.screenManager.showScene(7);
            return false;
        }
    }

    /**
     * Does the same reset as startLevel but leaves mode and scene alone and has no help branch; it
     * also clears EventQueue, so input from before the restart is dropped.
     */
    public static void restartLevel()
    {
        GameConfig.currentScene = GameConfig.targetScene;
        GameConfig.gamePaused = false;
        GameConfig.gameResumed = false;
        EventQueue.clear();
        loadLevelBackground();
    }

    private static void loadLevelBackground()
    {
        // Levels come in groups of 25, and the group number wraps every five groups: levelIndex 0
        // to 24 gives column 0, 60 gives 2, and 130 gives 130/25=5, 5%5=0.
        int i = GameConfig.levelIndex / 25 % 5;
        if(GameConfig.worldId == 1)
        {
            GameContext.graphics.loadTexture(sceneTextures[0][i]);
        } else
        {
            GameContext.graphics.loadTexture(sceneTextures[1][i]);
        }
        GameContext.graphics.startTransition(TransitionType.FadeInFromBlack);
        // fadeState 1 is not 2, so a later scene change in update will still start its fade-out.
        GameConfig.fadeState = 1;
    }

    @Override
    public final void update(float delta)
    {
        // onTouch holds the same lock while adding input, so nothing can be added to the queue
        // while it is being snapshotted.
        synchronized(this)
        {
            EventQueue.snapshot();
        }
        GameUtils.updateFrameTiming();
        switch(GameConfig.phase)
        {
        default:
            break;

        case 1:
            // Phase 1 resets score, pending bonus and the event queue, loads this level's saved
            // best, and resets the board and countdown before running phase 2's code as well.
            GameConfig.bonusPoints = 0;
            GameConfig.score = 0;
            GameConfig.bestScore = SaveData.getBest(GameConfig.levelIndex);
            EventQueue.clear();
            board.resetBoard();
            CountdownBar.start();
            // falls through to start play

        case 2:
            GameCore.adHelper.showIfEnabled();
            // Phase 2 goes to phase 6 if the board's static paused flag is already set, and to
            // phase 5 otherwise; effects are released before board.startLevel.
            if(GemBoard.paused)
            {
                GameUtils.setScene(6);
            } else
            {
                GameUtils.setScene(5);
            }
            EffectPool.releaseAll();
            board.startLevel();
            break;

        case 5:
            GameCore.adHelper.showIfEnabled();
            CountdownBar.update();
            break;

        case 6:
            GameCore.adHelper.showIfEnabled();
            break;

        case 9:
            GameCore.adHelper.hideIfEnabled();
            CountdownBar.update();
            // Phase 9 freezes GameClock by setting its time scale to 0 on every frame spent in
            // this phase.
            GameClock.setTimeScale(0.0F);
            break;

        case 10:
            GameCore.adHelper.hideIfEnabled();
            SceneController.update();
            break;

        case 11:
            GameCore.adHelper.hideIfEnabled();
            SlideInPanel.update();
            break;

        case 12:
            GameCore.adHelper.showIfEnabled();
            break;

        case 13:
            GameCore.adHelper.showIfEnabled();
            // Phase 13 draws a panel and two buttons whose ids, 201 and 202, are handled in the
            // highlight switch below.
            GameContext.graphics.draw(386, 160, 230, 6);
            BlinkRenderer.drawButton(201, 387, 385, 100, 340, 6, true);
            BlinkRenderer.drawButton(202, 388, 385, 220, 340, 6, true);
            break;
        }
        // The countdown and the board update on every frame, whatever the phase, after the phase
        // step above.
        CountdownBar.update();
        board.update();
        // The HUD shows world, level as levelIndex+1, and score; it is drawn in every phase except
        // 9, 10, 11 and 13.
        switch(GameConfig.phase)
        {
        case 9:
        case 10:
        case 11:
        case 13:
            break;

        default:
        {
            GameContext.graphics.draw(230, 55, 14, 3);
            GameUtils.drawNumberSprites(GameConfig.worldId, 79, 14, 10, 1, 1, SpriteIds.hudDigitFrames, 3);
            GameContext.graphics.draw(229, 91, 14, 3);
            GameUtils.drawNumberSprites(GameConfig.levelIndex + 1, 101, 14, 10, 1, 1, SpriteIds.hudDigitFrames, 3);
            // Score counts up toward score+bonusPoints. Each frame countUpStep takes a slice of
            // the pending bonus and moves it from bonusPoints into score, so their sum stays the
            // same while the shown score climbs.
            int step = GameUtils.countUpStep(GameConfig.bonusPoints);
            GameConfig.score += step;
            GameConfig.bonusPoints -= step;
            GameContext.graphics.draw(231, 175, 14, 3);
            GameUtils.drawNumberSprites(GameConfig.score, 205, 14, 10, 1, 1, SpriteIds.hudDigitFrames, 3);
            break;
        }
        }
        switch(GameConfig.phase)
        {
        default:
            break;

        case 5:
        case 6:
            // The first argument of each drawButton call matches a case value tested on hilightOpt
            // below.
            BlinkRenderer.drawButton(100, 6, 7, 295, 19, 3, true);
            break;

        case 9:
            GameContext.graphics.draw(8, 160, 100, 6);
            BlinkRenderer.drawButton(101, 9, 242, 160, 190, 6, true);
            BlinkRenderer.drawButton(103, 10, 242, 160, 260, 6, true);
            BlinkRenderer.drawButton(6, 11, 242, 160, 330, 6, true);
            GameUtils.drawMusicToggle(240, 400, 6, true);
            GameUtils.drawSfxToggle(160, 400, 6, true);
            BlinkRenderer.drawButton(5, 250, 245, 80, 400, 6, true);
            break;
        }
        // updateBlink may set hilightOpt. It is acted on once in the switch and reset to -1
        // afterwards, so one press does not repeat next frame.
        BlinkRenderer.updateBlink();
        switch(BlinkRenderer.hilightOpt)
        {
        default:
            break;

        case 5:
            HelpScene.setParams(4, 0);
            GameUtils.setNextScene(7);
            break;

        case 6:
            GameUtils.setNextScene(6);
            break;

        case 8:
            GameUtils.toggleMusic();
            break;

        case 7:
            GameUtils.toggleSfx();
            break;

        case 100:
            // Button 100 acts only in phase 6, where it moves to phase 9; in phase 5 it is drawn
            // but ignored.
            if(GameConfig.phase == 6)
            {
                GameUtils.setScene(9);
            }
            break;

        case 101:
            if(GameConfig.phase == 10)
            {
                GameUtils.setScene(6);
            }
            GameUtils.setScene(6);
            break;

        case 103:
            // Buttons 103 and 106 release all effects before calling setScene(1).
            EffectPool.releaseAll();
            GameUtils.setScene(1);
            break;

        case 106:
            EffectPool.releaseAll();
            GameConfig.levelIndex++;
            // Reaching 99 leaves through setNextScene(6) instead of replaying: from levelIndex 98
            // the increment gives 99.
            if(GameConfig.levelIndex == 99)
            {
                GameUtils.setNextScene(6);
            } else
            {
                GameUtils.setScene(1);
            }
            break;

        case 107:
            GemBoard.tipDismissed = true;
            break;

        case 201:
            // Buttons 201 and 202 store rate choice 1 or 2, reload SaveData and set scene 10; only
            // 201 also opens the market page.
            GameUtils.openMarketPage();
            SaveData.setRateChoice(1);
            SaveData.reload();
            GameUtils.setScene(10);
            break;

        case 202:
            SaveData.setRateChoice(2);
            SaveData.reload();
            GameUtils.setScene(10);
            break;
        }
        BlinkRenderer.hilightOpt = -1;
        // After input is handled, the footer, queued sounds, sway, redraw and effect updates are
        // flushed in this order every frame.
        FooterRenderer.drawFooter();
        SoundManager.flushSounds();
        GameUtils.applySway();
        GameUtils.flushRedraw();
        EffectPool.updateAll();
        // Only type 100 events are acted on. eventId selects the sprite, sound and extra actions,
        // while position, value and extra come from the event itself.
        int count = GameCore.eventQueue.getCount();
        for(int index = 0; index < count; index++)
        {
            QueueEvent queueEvent = GameCore.eventQueue.getEvent(index);
            int type = queueEvent.getType();
            int eventId = queueEvent.getId();
            int value = queueEvent.getValue();
            int extra = (int)queueEvent.getExtra();
            int x = queueEvent.getX();
            int y = queueEvent.getY();
            switch(type)
            {
            default:
                break;

            case 100:
                switch(eventId)
                {
                default:
                    break;

                case 69:
                    x += GameUtils.randomBelow(20) - 10;
                    y += GameUtils.randomBelow(20) - 10;
                    EffectPool.glints[0].spawn(18, x, y, 0.0F, 0.0F);
                    break;

                case 49:
                    SoundManager.queueSound(14);
                    // Three glints at the same point, differing only in the fourth spawn argument:
                    // 0, 1 and 2.
                    EffectPool.glints[0].spawn(11, x, y, 0.0F, 0.0F);
                    EffectPool.glints[0].spawn(11, x, y, 1.0F, 0.0F);
                    EffectPool.glints[0].spawn(11, x, y, 2.0F, 0.0F);
                    break;

                case 50:
                    SoundManager.queueSound(15);
                    EffectPool.glints[0].spawn(12, x, y, 0.0F, 0.0F);
                    break;

                case 51:
                    // Points from events 51 and 60 count only in phase 6 and go into bonusPoints
                    // for the count-up, not straight into score; event 60 adds value*50, so value
                    // 3 adds 150.
                    if(GameConfig.phase == 6)
                    {
                        GameConfig.bonusPoints += value;
                        EffectPool.glints[0].spawn(7, x, y, value, 0.0F);
                    }
                    break;

                case 52:
                    // Events 52 and 54 act only once while their static flag stays set. Their
                    // glint spawns at 160,240 with the event's x and y passed as the last two
                    // arguments.
                    if(!GemBoard.legendReleased)
                    {
                        GemBoard.legendReleased = true;
                        SoundManager.queueSound(5);
                        EffectPool.glints[0].spawn(3, 160, 240, x, y);
                    }
                    break;

                case 53:
                    SoundManager.queueSound(6);
                    EffectPool.glints[0].spawn(4, x, y, 0.0F, 0.0F);
                    break;

                case 54:
                    if(!GemBoard.paused)
                    {
                        // This is the flag that phase 2 reads to choose phase 6 over phase 5.
                        GemBoard.paused = true;
                        SoundManager.queueSound(9);
                        EffectPool.glints[0].spawn(6, 160, 240, x, y);
                    }
                    break;

                case 55:
                    GameUtils.setScene(2);
                    break;

                case 56:
                    EffectPool.glints[0].spawn(5, x, y, 0.0F, 0.0F);
                    break;

                case 58:
                    EffectPool.glints[0].spawn(17, x, y, 0.0F, 0.0F);
                    break;

                case 60:
                    if(GameConfig.phase == 6)
                    {
                        SoundManager.queueSound(13);
                        GameConfig.bonusPoints += value * 50;
                        EffectPool.glints[0].spawn(8, x, y, value, 0.0F);
                    }
                    break;

                case 61:
                    EffectPool.glints[0].spawn(9, -64, 240, 0.0F, 0.0F);
                    break;

                case 101:
                    SoundManager.queueSound(3);
                    EffectPool.glints[0].spawn(1, x, y, 0.0F, 0.0F);
                    break;

                case 102:
                    EffectPool.glints[0].spawn(2, x, y, value, 0.0F);
                    break;

                case 44:
                    SoundManager.queueSound(10);
                    GameUtils.startShake();
                    EffectPool.glints[0].spawn(13, x, y, 0.0F, 0.0F);
                    break;

                case 45:
                    SoundManager.queueSound(16);
                    EffectPool.glints[0].spawn(14, x, y, value, extra);
                    break;

                case 46:
                    SoundManager.queueSound(16);
                    EffectPool.glints[0].spawn(15, x, y, value, extra);
                    break;

                case 47:
                    SoundManager.queueSound(16);
                    EffectPool.glints[0].spawn(16, x, y, value, extra);
                    break;
                }
                // handling an event may queue more; pick them up in this pass
                count = GameCore.eventQueue.getCount();
                break;
            }
        }

        // The queue is cleared only after the loop, so every event read this frame, including
        // those added while handling, is handled once.
        GameCore.eventQueue.clear();
        // The snapshot is closed by the back key in onKeyDown. Each phase listed maps it to a
        // button id, so back acts like pressing that button; for example, phase 9 triggers 101.
        if(EventQueue.isSnapshotClosed())
        {
            switch(GameConfig.phase)
            {
            default:
                break;

            case 6:
                BlinkRenderer.trigger(100);
                break;

            case 9:
                BlinkRenderer.trigger(101);
                break;

            case 10:
                BlinkRenderer.trigger(6);
                break;

            case 11:
                BlinkRenderer.trigger(6);
                break;

            case 13:
                BlinkRenderer.trigger(202);
                break;
            }
        }
        // gamePaused counts only in phase 6. It is cleared every frame anyway, so a flag set in
        // any other phase is lost.
        if(GameConfig.gamePaused && GameConfig.phase == 6)
        {
            GameUtils.setScene(9);
        }
        GameConfig.gamePaused = false;
        GameConfig.gameResumed = false;
        // Runs every frame until the handover: it keeps waiting for fadeInDone and then shows the
        // target scene, skipping nothing else since it comes last.
        if(GameConfig.targetScene != GameConfig.currentScene)
        {
            // The fade-out is started once. fadeState 2 keeps it from restarting on the frames
            // spent waiting for fadeInDone.
            if(GameConfig.fadeState != 2)
            {
                GameContext.graphics.startTransition(TransitionType.FadeOutToBlack);
                GameConfig.fadeState = 2;
            }
            if(GameConfig.fadeInDone)
            {
                GameCore.screenManager.showScene(GameConfig.targetScene);
                return;
            }
        }
    }

    /**
     * Back only closes the event snapshot, and update turns that into a button trigger; all other
     * keys are reported as unhandled.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        switch(keyCode)
        {
        default:
            handled = false;
            break;

        case KeyEvent.KEYCODE_BACK:
            EventQueue.close();
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Down, move and up become tap, swipe and release entries at the touch point, truncated to
     * ints; other actions are ignored.
     */
    @Override
    public final boolean onTouch(MotionEvent event)
    {
        // The event is never consumed.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            synchronized(this)
            {
                EventQueue.addTap(x, y);
            }
        } else
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            synchronized(this)
            {
                EventQueue.addSwipe(x, y);
            }
        } else
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            synchronized(this)
            {
                EventQueue.addRelease(x, y);
            }
        }
        return false;
    }
}
