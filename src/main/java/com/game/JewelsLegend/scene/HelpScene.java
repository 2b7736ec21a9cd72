/*
 * Shows a help screen with one button that slides up from y 540 to 468, waits to be pressed, then
 * slides back down and passes control on. update steps the slide through phase values 32, 33 and
 * 34, and touch or back-key input reaches the button through EventQueue and BlinkRenderer.
 * nextScene and buttonSet are static and come from setParams, so they must be set before update
 * reads them. Scene changes use the same targetScene and fade handshake as the game scene.
 */
package com.game.JewelsLegend.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.InputHandler;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.gameplay.BlinkRenderer;
import com.game.JewelsLegend.gameplay.EventQueue;
import com.game.JewelsLegend.gameplay.FooterRenderer;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;
import com.rabbit.gbd.graphics.transition.TransitionType;

public final class HelpScene implements InputHandler
{

    private int phase;
    private int animFrame;
    private int slideY;
    private boolean menuReady;
    private final int hiddenY = 540;
    private final int shownY = 468;
    private final int slideSpeed = 8;
    private static int nextScene;
    private static int buttonSet;

    public HelpScene()
    {
    }

    /**
     * nextScene 3 leads to setNextScene(3) and 4 to setNextScene(5); any other value lets the
     * slide-out end with no scene change. buttonSet 0 draws button 13, and any other value draws
     * button 14.
     */
    public static void setParams(int nextScene, int buttonSet)
    {
        HelpScene.nextScene = nextScene;
        HelpScene.buttonSet = buttonSet;
    }

    /**
     * Starts in phase 32 with the button hidden at 540, and clears input so taps from the previous
     * scene are not seen here.
     */
    public final void enter()
    {
        animFrame = 0;
        GameConfig.helpPage = 0;
        phase = 32;
        slideY = hiddenY;
        GameConfig.currentScene = GameConfig.targetScene;
        EventQueue.clear();
        GameUtils.resetInput();
        GameContext.graphics.loadTexture("help_a.tex");
        GameContext.graphics.setFrame(animFrame);
        GameContext.graphics.startTransition(TransitionType.FadeInFromBlack);
        GameConfig.fadeState = 1;
    }

    @Override
    public final void update(float delta)
    {
        GameCore.adHelper.showIfEnabled();
        synchronized(this)
        {
            EventQueue.snapshot();
        }
        GameUtils.updateFrameTiming();
        switch(phase)
        {
        default:
            break;

        // Slides up by scaleInt(8) per frame; phase 33 then leaves the button still at 468.
        case 32:
            // The equality tests below rely on clampStep landing exactly on the target.
            slideY += GameUtils.clampStep(slideY, shownY, GameUtils.scaleInt(slideSpeed));
            if(slideY == shownY)
            {
                phase = 33;
            }
            break;

        // Phase 34 slides back down, and the scene change is requested once it reaches 540.
        case 34:
            slideY += GameUtils.clampStep(slideY, hiddenY, GameUtils.scaleInt(slideSpeed));
            if(slideY == hiddenY)
            {
                switch(nextScene)
                {
                default:
                    break;

                case 3:
                    GameUtils.setNextScene(3);
                    break;

                case 4:
                    GameUtils.setNextScene(5);
                    break;
                }
            }
            break;
        }
        // The button takes input only while it is fully shown at 468, not while sliding.
        menuReady = false;
        if(slideY == shownY)
        {
            menuReady = true;
        }
        if(buttonSet == 0)
        {
            BlinkRenderer.drawButton(13, 285, 286, 80, slideY, 3, menuReady);
        } else
        {
            BlinkRenderer.drawButton(14, 519, 286, 80, slideY, 3, menuReady);
        }
        BlinkRenderer.updateBlink();
        switch(BlinkRenderer.hilightOpt)
        {
        default:
            break;

        case 13:
        // Both button ids start the slide-out, so back's trigger(13) works even when button 14 is
        // drawn.
        case 14:
            phase = 34;
            break;
        }
        BlinkRenderer.hilightOpt = -1;
        FooterRenderer.drawFooter();
        SoundManager.flushSounds();
        // Same fade-out and handover as the game scene: the fade starts once, and the scene
        // switches when fadeInDone is set.
        if(GameConfig.targetScene != GameConfig.currentScene)
        {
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
            // Back does nothing until the button is fully shown, but it is still reported as
            // handled.
            if(menuReady)
            {
                BlinkRenderer.trigger(13);
            }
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
     * Down, move and up become tap, swipe and release entries under this scene's lock, and the
     * event is never consumed.
     */
    @Override
    public final boolean onTouch(MotionEvent event)
    {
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
