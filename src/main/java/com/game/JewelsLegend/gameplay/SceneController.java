/*
 * Runs the level-complete panel. start() turns the countdown bar's displayed progress into a time
 * bonus, adds the level score, derives one to three stars, and records and saves the result.
 * update() is then called once per frame: phase 1 slides the panel in, phase 2 counts the bonuses
 * into the score, phase 3 emits one star event per star, and phase 4 slides the buttons in and
 * sets finished. Every update draws the panel from the shared static fields, so start must run
 * before update is first called.
 */
package com.game.JewelsLegend.gameplay;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.data.SpriteIds;
import com.rabbit.gbd.GameContext;

public final class SceneController {
    private static int phase;
    /**
     * Panel slide position, moving from -80 to 160 in phase 1.
     */
    private static int offsetX;
    /**
     * Button slide offset, moving from 100 to 0 in phase 4.
     */
    private static int offsetY;
    private static boolean finished;
    private static int timer;
    /**
     * Throttles the count-up sound in phase 2.
     */
    private static int tickCount;
    private static int bestScore;
    private static int timeBonus;
    private static int levelScore;
    private static int score;
    private static int total;
    private static int starCount;
    private static int starsAwarded;

    private static final int slotX[] = { 80, 160, 240 };

    public static void start() {
        starsAwarded = 0;
        setPhase(1);
        offsetX = -80;
        offsetY = 100;
        finished = false;
        bestScore = GameConfig.bestScore;
        // Example: a displayed progress of 0.5 gives a time bonus of 25000.
        timeBonus = (int) (CountdownBar.getDisplayedProgress() * 50000F);
        levelScore = GameConfig.score;
        score = 0;
        // Fixed here; update only moves amounts from the two bonuses into score.
        total = timeBonus + levelScore;
        // One star per 16666 points, kept between 1 and 3
        switch (GameConfig.worldId) {
        case 2:
            // Example: a total of 40000 gives 40000 / 16666 = 2 stars.
            starCount = total / 16666;
            break;

        case 3:
            starCount = total / 16666;
            break;

        default:
            starCount = total / 16666;
            break;
        }
        // A total of 70000 divides to 4 and is cut to 3, and anything under 16666 still earns 1.
        // The cap also keeps starsAwarded inside slotX in phase 3.
        if (starCount > 3)
            starCount = 3;
        if (starCount <= 0)
            starCount = 1;
        // Stores the total and stars for the current level, and reload then writes them to the
        // file.
        SaveData.recordScore(GameConfig.levelIndex, total, starCount);
        SaveData.reload();
        SaveData.reload();
    }

    /**
     * Each phase starts counting from zero, because update's waits compare timer against fixed
     * limits.
     */
    private static void setPhase(int p) {
        timer = 0;
        phase = p;
    }

    public static void update() {
        switch (phase) {
        default:
            break;

        case 1:
            // Slide the panel in
            offsetX = (int) (offsetX + GameUtils.clampStep(offsetX, 160D, GameUtils.scaleInt(16)));
            if (offsetX == 160)
                setPhase(2);
            break;

        case 2:
            // Count the bonuses into the score; a tap finishes at once
            if (timer < 64) {
                timer += GameUtils.scaleInt(1);
                break;
            }
            // Each step takes at most what is left of a bonus, so no bonus goes negative. score +
            // timeBonus + levelScore stays equal to total throughout.
            int inc = GameUtils.countUpStep(timeBonus);
            if (inc > timeBonus)
                inc = timeBonus;
            score += inc;
            timeBonus -= inc;
            inc = GameUtils.countUpStep(levelScore);
            if (inc > levelScore)
                inc = levelScore;
            score += inc;
            levelScore -= inc;
            // A saved tap moves both remaining bonuses into score at once.
            if (EventQueue.getSavedTapHead() != 0) {
                score += timeBonus;
                timeBonus = 0;
                score += levelScore;
                levelScore = 0;
            }
            // While any bonus remains, sound 11 is queued each time tickCount passes 3, then the
            // counter restarts.
            if (timeBonus != 0 || levelScore != 0) {
                tickCount += GameUtils.scaleInt(1);
                if (tickCount > 3) {
                    tickCount = 0;
                    SoundManager.queueSound(11);
                }
            }
            if (EventQueue.isSavedTapValid()) {
                score += timeBonus;
                score += levelScore;
                timeBonus = 0;
                levelScore = 0;
            }
            // The opening wait took timer to 64, so the pause before the stars runs it on to 64 + 48.
            if (timeBonus == 0 && levelScore == 0)
                if (timer < 64 + 48)
                    timer += GameUtils.scaleInt(1);
                else
                    setPhase(3);
            break;

        case 3:
            // Award the stars one after another
            if (starsAwarded < starCount) {
                timer += GameUtils.scaleInt(1);
                // Timer restarts after each star, so stars arrive at even intervals. Example:
                // starCount 2 sends events at x 80 and 160, then waits for timer to reach 64
                // before phase 4.
                if (timer > 32) {
                    timer = 0;
                    GameCore.eventQueue.addEvent(56, 0, 0, slotX[starsAwarded], 310);
                    starsAwarded++;
                }
            } else if (timer < 64)
                timer += GameUtils.scaleInt(1);
            else
                setPhase(4);
            break;

        case 4:
            // Slide the buttons in
            offsetY = (int) (offsetY + GameUtils.clampStep(offsetY, 0D, GameUtils.scaleInt(8)));
            // finished is set only once offsetY lands exactly on 0, and it is passed to each
            // button draw.
            if (offsetY == 0)
                finished = true;
            // Buttons sit at y 385 and 440 once offsetY reaches 0.
            BlinkRenderer.drawButton(106, 382, 385, 160, 385 + offsetY, 6, finished);
            BlinkRenderer.drawButton(103, 383, 385, 80, 440 + offsetY, 6, finished);
            BlinkRenderer.drawButton(6, 384, 385, 240, 440 + offsetY, 6, finished);
            break;
        }
        // Drawn on every call in every phase. Once offsetX reaches 160, these three sit at x 80,
        // 160 and 240, the same x values used for the star events.
        GameContext.graphics.draw(380, offsetX - 80, 310, 4);
        GameContext.graphics.draw(380, offsetX, 310, 4);
        GameContext.graphics.draw(380, offsetX + 80, 310, 4);
        // These move against the panel: at offsetX 160 this title sits at x 140.
        GameContext.graphics.draw(374, 300 - offsetX, 50, 4);
        // The level number is shown one-based.
        GameUtils.drawNumberSprites(GameConfig.levelIndex + 1, 360 - offsetX, 50, 20,
                1, 1, SpriteIds.levelDigitFrames, 4);
        GameContext.graphics.draw(375, 320 - offsetX, 90, 4);
        GameContext.graphics.draw(376, offsetX - 60, 150, 4);
        GameContext.graphics.draw(377, offsetX - 60, 185, 4);
        GameContext.graphics.draw(378, offsetX - 60, 220, 4);
        GameContext.graphics.draw(379, offsetX - 60, 255, 4);
        // The four value rows show the best score, the remaining time bonus, the remaining level
        // score and the running score.
        GameUtils.drawNumberSprites(bestScore, offsetX + 30, 150, 12, 1,
                1, SpriteIds.bestDigitFrames, 4);
        GameUtils.drawNumberSprites(timeBonus, offsetX + 30, 185, 14,
                1, 1, SpriteIds.bonusDigitFrames, 4);
        GameUtils.drawNumberSprites(levelScore, offsetX + 30, 220, 14,
                1, 1, SpriteIds.bonusDigitFrames, 4);
        GameUtils.drawNumberSprites(score, offsetX + 30, 255, 18, 1,
                1, SpriteIds.totalDigitFrames, 4);
    }
}
