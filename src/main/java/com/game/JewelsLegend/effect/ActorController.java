/*
 * Runs pooled, one-shot visual effects. spawn() takes the first inactive controller in the shared
 * sibling array, pairs it with particle i + 70, and stores the state number plus two float
 * parameters. It also attaches that state's frame and parameter tables. Each frame, update() runs
 * a one-time setup for the state, such as launch velocities or a start scale, and then dispatches
 * to a per-state routine. That routine moves, scales, fades or hand-draws the particle, using the
 * particle's current animation row as its sub-phase. It ends by calling deactivate(), which frees
 * the slot for the next spawn. Phase 9 freezes every controller.
 */
package com.game.JewelsLegend.effect;

import com.game.JewelsLegend.GameCore;
import com.game.JewelsLegend.board.BoardUtil;
import com.game.JewelsLegend.board.GemBoard;
import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SpriteIds;
import com.game.JewelsLegend.gameplay.CountdownBar;
import com.game.JewelsLegend.gameplay.FrameState;
import com.game.JewelsLegend.gameplay.GameUtils;
import com.game.JewelsLegend.gameplay.IdleTimer;
import com.game.JewelsLegend.gameplay.SoundManager;
import com.rabbit.gbd.GameContext;

// Pooled effect controller: each instance drives one particle through a numbered effect state (1..18)
public final class ActorController implements Updatable
{
   // Animation tables: index 7 of each params row holds how many frames of the matching row are played

   // State 1: cart
   private static final int[]   anim_frames_cart        = new int[]{208, 208, 208, 208, 208, 208, 209, 210, 211, 212, 213, 214};
   /**
    * A single row whose parameter row plays 12 frames, matching the 12 entries of
    * anim_frames_cart. State 1 deactivates as soon as that row finishes.
    */
   private static final int[][] anim_frames_cart_set    = new int[][]{anim_frames_cart};
   private static final int[][] anim_params_cart    = new int[][]{{0, 0, 0, 0, 0, 0, 3276, 12}};

   // State 2: falling flag
   private static final int[]   anim_frames_flag        = new int[]{5};
   /**
    * Both rows share one single-frame array. State 2 overwrites frameId from timer every frame, so
    * the frame shown comes from the spawn's startTime.
    */
   private static final int[][] anim_frames_flag_set    = new int[][]{anim_frames_flag, anim_frames_flag};
   private static final int[][] anim_params_flag_idle   = new int[][]{{0, 0, 0, 0, 0, 0, 10922, 1}};

   // Random launch tables for the falling flag
   private static final float[] flag_speed_x      = new float[]{0.6f, 0.8f, 1.0f, 1.2f, 1.4f};
   /**
    * Each launch table has exactly five entries, because setup indexes it with randomBelow(5).
    * Shrinking a table would break that indexing. Setup multiplies the speed and gravity values by
    * 60 before frame scaling, but uses spin unscaled.
    */
   private static final float[] flag_speed_y        = new float[]{3.0f, 3.3f, 3.5f, 4.7f, 4.0f};
   private static final float[] flag_gravity       = new float[]{7.0f, 7.5f, 8.0f, 8.5f, 9.0f};
   private static final float[] flag_spin       = new float[]{4.0f, 5.0f, 6.0f, 7.0f, 8.0f};

   // State 3: gem flying to a board cell
   private static int[]   gem_fly_frames    = new int[]{520};
   /**
    * Four frame rows share one array, while gem_fly_params has three rows. State 3 only plays rows
    * 0, 1 and 2.
    */
   private static int[][] gem_fly_frame_set = new int[][]{gem_fly_frames, gem_fly_frames, gem_fly_frames, gem_fly_frames};
   private static final int[][] gem_fly_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 65536, 1},
      {0, 0, 0, 0, 0, 0, 65536, 1},
      {0, 0, 0, 0, 0, 0, 65536, 1}
   };

   // State 4: gem flying to the screen centre and growing
   private static final int[]   gem_burst_frames    = new int[]{520, 520, 520, 520, 520, 520, 520, 520, 520, 520};
   /**
    * gem_burst_params gives row 2 two frames. State 4 waits for that row to finish before it
    * switches the scene.
    */
   private static final int[][] gem_burst_frame_set = new int[][]{gem_burst_frames, gem_burst_frames, gem_burst_frames, gem_burst_frames};
   private static final int[][] gem_burst_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 65536, 1},
      {0, 0, 0, 0, 0, 0, 65536, 1},
      {0, 0, 0, 0, 0, 0, 65536, 2}
   };

   // State 5: countdown
   private static final int[]   countdown_lead_frames = new int[]{-1};
   private static final int[]   countdown_frames      = new int[]{389, 390, 391, 392, 393, 394, 395, 396, 397, 398};
   private static final int[]   countdown_tail_frames = new int[]{-1};
   /**
    * The lead and tail rows hold -1, the same value update() writes to frameId to hide a particle
    * in phase 9. The visible countdown digit is drawn separately in update_turn_countdown.
    */
   private static final int[][] countdown_frame_set   = new int[][]{countdown_lead_frames, countdown_frames, countdown_tail_frames};
   private static final int[][] countdown_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 1},
      {0, 0, 0, 0, 0, 0, 3276, 10},
      {0, 0, 0, 0, 0, 0, 3276, 1}
   };

   // State 6: banner
   private static final int[]   banner_frames    = new int[]{323};
   /**
    * state 6 plays row 0, then 1, then jumps to 3. Row 2 is never played by
    * update_game_levelup_fx.
    */
   private static final int[][] banner_frame_set = new int[][]{banner_frames, banner_frames, banner_frames, banner_frames};
   private static final int[][] banner_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 8192, 1},
      {0, 0, 0, 0, 0, 0, 8192, 1},
      {0, 0, 0, 0, 0, 0, 8192, 1},
      {0, 0, 0, 0, 0, 0, 8192, 1}
   };

   // State 7: floating number
   private static final int[]   score_popup_frames    = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   private static final int[][] score_popup_frame_set = new int[][]{score_popup_frames, score_popup_frames, score_popup_frames};
   /**
    * Row 1's frame count sets how long the number holds at full size before the fade row starts.
    */
   private static final int[][] score_popup_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 10},
      {0, 0, 0, 0, 0, 0, 4369, 10},
      {0, 0, 0, 0, 0, 0, 3276, 10}
   };

   // State 8: combo popup
   private static final int[]   combo_popup_frames    = new int[]{-1};
   private static final int[][] combo_popup_frame_set = new int[][]{combo_popup_frames, combo_popup_frames, combo_popup_frames};
   /**
    * Each row plays one frame. The combo popup advances rows on scale and opacity limits, not on
    * isFinished.
    */
   private static final int[][] combo_popup_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 10922, 1},
      {0, 0, 0, 0, 0, 0, 10922, 1},
      {0, 0, 0, 0, 0, 0, 10922, 1}
   };

   // State 9: level number banner
   private static final int[]   level_banner_frames    = new int[]{412, 412, 412, 412, 412, 412, 412, 412};
   private static final int[][] level_banner_frame_set = new int[][]{level_banner_frames, level_banner_frames};
   /**
    * The slide-in continues while row 0's five frames play, and the banner starts sliding back
    * once that row finishes.
    */
   private static final int[][] level_banner_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 32768, 5},
      {0, 0, 0, 0, 0, 0, 10922, 8}
   };

   // State 10: spark flying to the top
   private static final int[]   return_frames    = new int[]{235};
   private static final int[][] return_frame_set = new int[][]{return_frames};
   private static final int[][] return_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 1}
   };

   // State 11: falling debris
   private static final int[]   debris_frames_a   = new int[]{426, 426, 426, 426, 426, 426, 426, 426, 426, 426};
   private static final int[]   debris_frames_b   = new int[]{427, 427, 427, 427, 427, 427, 427, 427, 427, 427};
   private static final int[]   debris_frames_c   = new int[]{428, 428, 428, 428, 428, 428, 428, 428, 428, 428};
   /**
    * There is one row per debris frame. Setup plays row (int)timer, so startTime must be 0, 1 or 2
    * for state 11.
    */
   private static final int[][] debris_frame_set  = new int[][]{debris_frames_a, debris_frames_b, debris_frames_c};
   private static final int[][] debris_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 10},
      {0, 0, 0, 0, 0, 0, 3276, 10},
      {0, 0, 0, 0, 0, 0, 3276, 10}
   };

   // State 12: flash
   private static final int[]   flash_frames    = new int[]{429, 430, 431, 432, 433, 434, 435, 436, 437, 438, 439, 440};
   /**
    * The particle plays this row once, and state 12 deactivates when it finishes.
    */
   private static final int[][] flash_frame_set = new int[][]{flash_frames};
   private static final int[][] flash_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3640, 11}
   };

   // State 13: sparkle
   private static final int[]   sparkle_frames    = new int[]{441, 442, 443, 444, 445, 446, 447, 448};
   private static final int[][] sparkle_frame_set = new int[][]{sparkle_frames};
   private static final int[][] sparkle_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 6553, 8}
   };

   // State 14: explosion, drawn by hand from these rows
   private static int[][] level_up_explosion_frame_set = new int[][]{
      {485, 486, 487, 488, 489, 490, 491, 492}, {493, 494, 495, 496, 497, 498, 499, 500},
      {501, 502, 503, 504, 505, 506, 507, 508}, {509, 510, 511, 512, 513, 514, 515, 516}};
   /**
    * Each explosion row has eight columns. State 14 indexes them [frameStep % 4][column], so the
    * packed columns must lie in 0..7.
    */
   private static int[]   level_up_explosion_blank_frames    = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
   /**
    * The particle itself is given only -1 frames. All visible explosion frames are drawn by hand
    * in update().
    */
   private static int[][] level_up_explosion_blank_frame_set = new int[][]{level_up_explosion_blank_frames};
   private static final int[][] level_up_explosion_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 8}
   };

   // State 15: ring, drawn by hand from these rows
   private static int[][] level_up_ring_frame_set = new int[][]{
      {457, 458, 459, 460, 461, 462, 463}, {464, 465, 466, 467, 468, 469, 470},
      {471, 472, 473, 474, 475, 476, 477}, {478, 479, 480, 481, 482, 483, 484}};
   /**
    * Each ring row has seven entries. update_ring reads column 7 - 1 - hoverCol, so hoverCol must
    * stay within 0..6 during the walk.
    */
   private static int[]   ring_blank_frames    = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
   private static int[][] ring_blank_frame_set = new int[][]{ring_blank_frames};
   private static final int[][] ring_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 8}
   };

   // State 16: reverse ring, drawn by hand from these rows
   private static int[][] level_up_ring_reverse_frame_set = new int[][]{
      {457, 458, 459, 460, 461, 462, 463}, {464, 465, 466, 467, 468, 469, 470},
      {471, 472, 473, 474, 475, 476, 477}, {478, 479, 480, 481, 482, 483, 484}};
   /**
    * update_reverse_ring indexes these rows with hoverCol directly, the mirror of update_ring's
    * reversed index.
    */
   private static int[]   ring_reverse_blank_frames    = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
   private static int[][] ring_reverse_blank_frame_set = new int[][]{ring_reverse_blank_frames};
   private static final int[][] ring_reverse_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 8}
   };

   // State 17: bonus spark flying to the countdown bar
   private static final int[]   bonus_frames    = new int[]{235, 235, 235, 235, 235, 235, 235, 235};
   /**
    * state 17 ends on position, not on this row finishing.
    */
   private static final int[][] bonus_frame_set = new int[][]{bonus_frames};
   private static final int[][] bonus_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 8}
   };

   // State 18: pulsing spark
   private static final int[]   pulse_frames    = new int[]{235, 235, 235, 235, 235, 235, 235, 235};
   /**
    * state 18 ends when timer reaches 3, not when this row finishes.
    */
   private static final int[][] pulse_frame_set = new int[][]{pulse_frames};
   private static final int[][] pulse_params = new int[][]
   {
      {0, 0, 0, 0, 0, 0, 3276, 8}
   };

   /** Flag indicating whether this state's initialization has completed */
   private boolean state_initialized;
   /** Current effect state of this controller (1..18) */
   private int state;
   /** First spawn parameter; used as timer, scale, number or packed cell depending on state */
   private float timer;
   /** Second spawn parameter; used as spin, number or packed cell depending on state */
   private float speed;
   /** The particle driven by this controller */
   private Particle sprite;
   /** Array of all particles available to the controllers */
   private Particle[] sprites;
   /** Array of all controllers in the pool */
   private ActorController[] siblings;
   /** Flag indicating whether this controller is currently in use */
   private boolean active;

   /**
    * Countdown: shrinks from 7 to 1, then plays out.
    */
   private void update_turn_countdown()
   {
      // Each frame subtracts the frame-scaled 0.4 from timer, which setup started at 7. timer is
      // also the draw scale below.
      float scale = 0.4f;

      // The animation row serves as the sub-phase: 0 shrinks, 1 plays the ten digit frames, and 2
      // is the tail.
      switch (sprite.animIndex)
      {
         case 0:
            timer -= GameUtils.scaleValue(scale);

            // Clamping to exactly 1 keeps the drawn scale from going below 1. Leaving row 0 also
            // makes the sound and the row switch happen once.
            if (timer < 1)
            {
               timer = 1f;
               sprite.play(1, 0);
               SoundManager.queueSound(4);
            }

            break;

         case 1:
            if (sprite.isFinished())
               sprite.play(2, 0);

            break;

         default:
            break;
      }

      // This draws on every frame in every sub-phase, one layer above the particle. The image
      // shrinks from scale 7 to 1 and then stays at 1.
      GameContext.graphics.drawTransformed(381, sprite.x, sprite.y, sprite.layer + 1, 1, 1, 1, 1, timer, timer, 0, false, false);
   }

   /**
    * Floating number: grows in, holds, fades out while rising.
    */
   private void update_score_popup()
   {
      // The same frame-scaled 0.05 step is used both to grow and to fade.
      float scale = 0.05f;

      switch (sprite.animIndex)
      {
         case 0:
            // Setup set the scale to 0, so the number grows in from nothing until it clamps at 1.
            sprite.scaleY += GameUtils.scaleValue(scale);

            if (sprite.scaleY >= 1)
            {
               sprite.scaleY = 1;
               sprite.play(1, 0);
            }

            // Opacity is held at 1 while growing, so the fade in row 2 always starts from fully
            // opaque.
            sprite.opacity = 1;
            break;

         case 1:
            if (sprite.isFinished())
               sprite.play(2, 0);
            break;

         case 2:
            sprite.opacity -= GameUtils.scaleValue(scale);

            if (sprite.opacity <= 0)
            {
               sprite.opacity = 0;
               // There is no return here, so this frame still draws once at opacity 0 after
               // deactivation.
               deactivate();
            }

            break;

         default:
            break;
      }

      sprite.scaleX = sprite.scaleY;
      // The popup rises in every sub-phase, not only while fading.
      sprite.y -= GameUtils.scaleValue(0.5f);

      float drawScale = sprite.scaleY;
      int xOff = 12;
      // timer holds the number to show. Digit spacing scales with size; for example, at scale 0.5
      // the spacing is 6.
      GameUtils.drawNumberScaled((int)timer, sprite.x, sprite.y, (int)(xOff * drawScale), 5, SpriteIds.popupDigitFrames, sprite.layer, sprite.opacity, drawScale);
   }

   /**
    * Combo popup: pops up to 1.5, settles to 1, then fades while rising.
    */
   private void update_combo_popup()
   {
      float scale = 0.08f;

      // The popup rises one scaled unit per frame through all sub-phases.
      sprite.y -= GameUtils.scaleInt(1);

      switch (sprite.animIndex)
      {
         case 0:
            sprite.scaleY += GameUtils.scaleValue(scale);

            // The popup overshoots to 1.5 in row 0, and row 1 shrinks it back to exactly 1 before
            // the fade.
            if (sprite.scaleY > 1.5f)
            {
               sprite.scaleY = 1.5f;
               sprite.play(1, 0);
            }

            break;

         case 1:
            sprite.scaleY -= GameUtils.scaleValue(scale);

            if (sprite.scaleY < 1)
            {
               sprite.scaleY = 1;
               sprite.play(2, 0);
            }

            break;

         case 2:
            sprite.opacity -= GameUtils.scaleValue(0.02f);

            if (sprite.opacity < 0)
            {
               sprite.opacity = 0;
               deactivate();
               // Returning here skips the draw once the popup is fully transparent.
               return;
            }

            break;

         default:
            break;
      }

      sprite.scaleX = sprite.scaleY;

      final float body_bg_width = 120;
      final float body_bottom_width = 100;
      // Offsets scale with scaleX, while the left shift uses half the 120-wide body times scaleY.
      // Because scaleX equals scaleY, the body is centred on x. At scale 1, the pieces start at
      // x-60, x+25 and x+40.
      float org_body_x = sprite.x + 0 * sprite.scaleX - body_bg_width * sprite.scaleY / 2;
      float org_body_y = sprite.y;
      GameContext.graphics.drawTransformed(399, org_body_x, org_body_y, sprite.layer, 1, 1, 1, sprite.opacity, sprite.scaleX, sprite.scaleY, 0f, false, false);
      org_body_x = sprite.x + 85 * sprite.scaleX - body_bg_width * sprite.scaleY / 2;
      GameContext.graphics.drawTransformed(400, org_body_x, org_body_y, sprite.layer, 1, 1, 1, sprite.opacity, sprite.scaleX, sprite.scaleY, 0f, false, false);
      org_body_x = sprite.x + 100 * sprite.scaleX - body_bg_width * sprite.scaleY / 2;
      int xOff = 20;
      // Digit spacing stays at 20 regardless of scale, unlike in the score popup, while the digits
      // themselves still scale.
      GameUtils.drawNumberScaled((int)timer, org_body_x, org_body_y, xOff, 1, SpriteIds.numberFrames, sprite.layer, sprite.opacity, sprite.scaleY);
      org_body_y = sprite.y + 25 * sprite.scaleY;
      // The bottom line is centred on a 100-wide piece, 25 scaled units lower. At scale 1 its
      // piece starts at x-50 and its number at x-30.
      org_body_x = sprite.x + 0 * sprite.scaleX - body_bottom_width * sprite.scaleY / 2;
      GameContext.graphics.drawTransformed(401, org_body_x, org_body_y, sprite.layer, 1, 1, 1, sprite.opacity, sprite.scaleX, sprite.scaleY, 0f, false, false);
      org_body_x = sprite.x + 20 * sprite.scaleX - body_bottom_width * sprite.scaleY / 2;
      xOff = 20;
      // The lower number is timer × 50. For example, timer 3 shows 3 on the top line and 150 on
      // the bottom.
      GameUtils.drawNumberScaled((int)(timer * 50), org_body_x, org_body_y, xOff, 1, SpriteIds.numberFrames, sprite.layer, sprite.opacity, sprite.scaleY);
   }

   /**
    * Level banner: slides in, waits, slides out and switches the scene; draws the level number.
    */
   private void update_level_banner()
   {
      switch (sprite.animIndex)
      {
         case 0:
            // The banner slides right by a scaled 12 per frame, clamped at 114, until row 0's five
            // frames finish.
            sprite.x += GameUtils.scaleInt(12);
            if (sprite.x > 114)
               sprite.x = 114;
            if (sprite.isFinished())
               sprite.play(1, 0);
            break;

         case 1:
            sprite.x -= GameUtils.scaleInt(12);
            // Once the banner is past -64, the scene switches to 6 and the controller frees
            // itself. This happens only from row 1.
            if (sprite.x < -64)
            {
               GameUtils.setScene(6);
               deactivate();
            }
            break;

         default:
            break;
      }
      // Shows the last two digits of levelIndex + 1. For example, 12 draws 1 and 2, 7 draws 0 and
      // 7, and 112 draws 1 and 2.
      int level = GameConfig.levelIndex + 1;
      int tens = (level / 10) % 10;
      int units = level % 10;
      int firstFrame = ((level < 10) ? 0 : tens);
      // Digits are drawn at 320 - x, so they move opposite to the particle. At x = 114 the digits
      // sit at 208 and 242.
      GameContext.graphics.draw(SpriteIds.digitFrames[firstFrame], 320 - sprite.x + 2, sprite.y, 3);
      GameContext.graphics.draw(SpriteIds.digitFrames[units], 320 - sprite.x + 36, sprite.y, 3);
   }

   /**
    * Spins only and never changes position. Setup aimed the velocity at (290, 20), and this
    * routine ends the effect and calls FrameState.tick() once y passes above 20.
    */
   private void update_return()
   {
      sprite.rotation += GameUtils.scaleValue(6.0f);
      if (sprite.y < 20)
      {
         FrameState.tick();
         deactivate();
      }
   }

   /**
    * Spins by speed, with no frame scaling. Setup set speed to 0..3 with a random sign, and the
    * debris is freed once it falls below y = 480.
    */
   private void update_debris()
   {
      sprite.rotation += speed;

      if (sprite.y > 480)
         deactivate();
   }

   /**
    * Banner: grows in, holds until the timer reaches 160, then shrinks away.
    */
   private void update_game_levelup_fx()
   {
      // Row 0 resets the scale and the hold counter, then starts row 1. Row 2 is skipped because
      // row 1 jumps straight to row 3.
      switch (sprite.animIndex)
      {
         case 0:
            sprite.scaleY = 0;
            timer = 0;
            sprite.play(1, 0);
            break;

         case 1:
            sprite.scaleY += GameUtils.clampStep(sprite.scaleY, 1.0, GameUtils.scaleValue(0.05f));
            // timer counts scaled frames of holding. The shrink starts at 160, whether or not the
            // grow reached 1.
            timer += GameUtils.scaleInt(1);
            if (timer >= 160)
               sprite.play(3, 0);
            break;

         case 3:
            sprite.scaleY -= GameUtils.scaleValue(0.05f);
            if (sprite.scaleY < 0)
            {
               // Deactivation happens before the event is queued. Event 55 is added only when the
               // phase is 6 at the moment the banner vanishes.
               deactivate();
               if (GameConfig.phase == 6)
                  GameCore.eventQueue.addEvent(55);
            }
            break;

         default:
            break;
      }
   }

   // Spark moving to the countdown bar, fading near it
   private void update_bonus_spark()
   {
      // Position comes from the velocity set in setup. This routine only spins, fades and checks
      // the arrival line.
      sprite.rotation += GameUtils.scaleValue(3.0f);

      // Fades 0.1 per frame without frame scaling over the last 50 units before bottomY().
      if (sprite.y > CountdownBar.bottomY() - 50)
      {
         sprite.opacity -= 0.1f;
         if (sprite.opacity < 0)
         {
            sprite.opacity = 0f;
         }
      }
      if (sprite.y > CountdownBar.bottomY())
      {
         // Bonus time is added once, on the frame the spark passes bottomY(), and the controller
         // is freed the same frame.
         CountdownBar.addBonusTime();
         deactivate();
      }
   }

   // Ring: timer and speed hold the packed start and end cells (row in the low byte, column in the next)
   private void update_ring()
   {
      GameUtils.requestRedraw();
      // Unpacks the start and end cells. For example, timer = 770 (0x0302) gives row 2 and column
      // 3.
      int rStart = ((int)timer) & 0xFF;
      int cStart = (((int)timer) >> 8) & 0xFF;
      int rEnd   = ((int)speed) & 0xFF;
      int cEnd   = (((int)speed) >> 8) & 0xFF;
      // The shared BoardUtil.hoverRow/hoverCol fields are the walk cursor, so any other user of
      // them sees them overwritten.
      BoardUtil.hoverRow = rStart;
      BoardUtil.hoverCol = cStart;
      // The do-while always draws the start cell. It then steps in direction 3 until it reaches
      // the end cell or stepNeighbor returns false.
      do {
         // Every visited cell draws a different column frame at the particle's own position,
         // rotated 60. The row cycles with frameStep % 4.
         GameContext.graphics.drawTransformed(level_up_ring_frame_set[sprite.frameStep % 4][7 - 1 - BoardUtil.hoverCol],
            sprite.x, sprite.y,
            sprite.layer, 1, 1, 1, 1, 1, 1, 60f,
            false, false);

      } while ((BoardUtil.hoverRow != rEnd || BoardUtil.hoverCol != cEnd) && BoardUtil.stepNeighbor(3, BoardUtil.hoverRow, BoardUtil.hoverCol));

      // The particle's blank row times the effect, and its finish ends the ring.
      if (sprite.isFinished())
         deactivate();
   }

   // Reverse ring: timer and speed hold the packed start and end cells (row in the low byte, column in the next)
   private void update_reverse_ring()
   {
      // Mirrors update_ring: it walks in direction 6, draws at -60 rotation and indexes the column
      // without reversing it.
      GameUtils.requestRedraw();
      int rStart = ((int)timer) & 0xFF;
      int cStart = (((int)timer) >> 8) & 0xFF;
      int rEnd   = ((int)speed) & 0xFF;
      int cEnd   = (((int)speed) >> 8) & 0xFF;
      BoardUtil.hoverRow = rStart;
      BoardUtil.hoverCol = cStart;
      do {
         GameContext.graphics.drawTransformed(level_up_ring_reverse_frame_set[sprite.frameStep % 4][BoardUtil.hoverCol],
            sprite.x, sprite.y,
            sprite.layer, 1, 1, 1, 1, 1, 1, -60f,
            false, false);

      } while ((BoardUtil.hoverRow != rEnd || BoardUtil.hoverCol != cEnd) && BoardUtil.stepNeighbor(6, BoardUtil.hoverRow, BoardUtil.hoverCol));

      if (sprite.isFinished())
         deactivate();
   }

   /** Creates controller with particle pool and controller pool references */
   public ActorController(Particle[] sprites, ActorController[] actors, Particle sprite)
   {
      // This particle is replaced by particleAt(i) whenever spawn picks this slot.
      this.sprite = sprite;
      this.sprites = sprites;
      this.siblings = actors;
      this.active = false;
   }

   // Particle reserved for the controller slot i
   private Particle particleAt(int i)
   {
      // Controller slot i always uses particle i + 70, so particles 0..69 are never touched
      // through this mapping.
      return sprites[i + 70];
   }

   /** Advances the effect by one frame; runs the state's setup once on the first call */
   @Override
   public final void update()
   {

      // While the phase is 9, every controller hides its particle and skips both setup and its
      // state update, so timers and motion stay frozen.
      if (GameConfig.phase == 9)
      {
         // Only the frame is hidden. Position, timers and the setup flag stay unchanged until the
         // phase leaves 9.
         sprite.frameId = -1;
         return;
      }

      // spawn clears state_initialized, so this setup runs once per spawn, on its first unfrozen
      // frame.
      if (!state_initialized)
      {
         state_initialized = true;

         switch (state)
         {
            case 2: // falling flag
            {
               // Four independent draws, so speed, height, gravity and spin can come from
               // different table rows.
               float speedX = flag_speed_x[GameUtils.randomBelow(5)] * 60;
               float speedY = flag_speed_y[GameUtils.randomBelow(5)] * 60;
               float gravity = flag_gravity[GameUtils.randomBelow(5)] * 60;
               float spin = flag_spin[GameUtils.randomBelow(5)];

               // 50% right or left
               if (GameUtils.randomBelow(2) == 1)
               {
                  speed = spin;
                  sprite.velocityX = GameUtils.scaleValue(speedX);
               }
               else
               {
                  speed = -spin;
                  sprite.velocityX = -GameUtils.scaleValue(speedX);
               }

               // The flag starts upward (negative y) with a positive downward acceleration, giving
               // an arc.
               sprite.velocityY = -GameUtils.scaleValue(speedY);
               sprite.accelY = GameUtils.scaleValue(gravity);

               sprite.flags &= ~(3 << 12);
               sprite.flags |= (1 << 14);
               break;
            }
            case 5:
               // The countdown ignores startTime and always starts at 7.
               this.timer = 7.0f;
               break;
            case 7:
               sprite.scaleY = 0;
               sprite.scaleX = 0;
               break;
            case 8:
               sprite.scaleY = 0;
               sprite.scaleX = 0;
               break;
            case 10:
            {
               // Aims at (290, 20) at 5 × 60 speed, without frame scaling. For example, from (290,
               // 320) the angle is -π/2, giving a velocity of (0, -300).
               double angle = Math.atan2(20 - sprite.y, 290 - sprite.x);

               sprite.velocityX = (float)(Math.cos(angle) * 5 * 60);
               sprite.velocityY = (float)(Math.sin(angle) * 5 * 60);
               break;
            }
            case 11:
            {
               // These give speedX in 18..48, speedY in 180..234 and gravity in 360..414 before
               // frame scaling.
               float speedX = (GameUtils.randomBelow(6) / 10.0f + 0.3f) * 60;
               float speedY = (GameUtils.randomBelow(10) / 10.0f + 3.0f) * 60;
               float gravity = (GameUtils.randomBelow(10) / 10.0f + 6.0f) * 60;

               speed = GameUtils.randomBelow(4);
               sprite.velocityX = GameUtils.scaleValue(speedX);

               if (GameUtils.randomBelow(2) == 1)// 50% left right
               {
                  speed = -speed;
                  sprite.velocityX = -GameUtils.scaleValue(speedX);
               }

               sprite.velocityY = -GameUtils.scaleValue(speedY);
               sprite.accelY = GameUtils.scaleValue(gravity);

               // timer, the spawn's startTime, picks which of the three debris rows plays.
               sprite.play((int)this.timer, 12288);
               break;
            }
            case 17:
            {
               // The y target is CountdownBar.bottomY(), the same value update_bonus_spark
               // checks. The casts to int drop the fractional part of each velocity component.
               double angle = Math.atan2(CountdownBar.bottomY() - sprite.y,
                  120 - sprite.x);
               sprite.velocityX = (int)(Math.cos(angle) * 5 * 60);
               sprite.velocityY = (int)(Math.sin(angle) * 5 * 60);
               break;
            }
            default:
               break;
         }
      }

      switch (state)
      {
         case 1:
         {
            if (sprite.isFinished())
               deactivate();
            break;
         }
         case 2:
         {
            // The flag's frame id is taken directly from timer every frame.
            sprite.frameId = (int)timer;
            sprite.rotation += GameUtils.scaleValue(speed);
            if (sprite.y > 530)
               deactivate();
            break;
         }
         case 3: // gem flying to the board cell (row in speed, column in timer)
         {
            switch (sprite.animIndex)
            {
               case 0:
               {
                  // The gem starts ten times its size, and row 1 shrinks it toward 1.
                  sprite.scaleX = 10;
                  sprite.scaleY = 10;
                  sprite.play(1, 0);
                  break;
               }
               case 1:
               {
                  sprite.rotation += GameUtils.scaleInt(4);
                  sprite.scaleX -= GameUtils.scaleValue(0.1f);

                  if (sprite.scaleX < 1.0f)
                  {
                     sprite.scaleX = 1;

                     // This block runs only once, because play(2) moves the gem out of row 1.
                     GameUtils.startShake();
                     // Speed holds the board row and timer holds the column. columnCenter uses only the
                     // column, while rowCenter uses both.
                     GemBoard.dropLegendGem((int)speed, (int)timer, 0);
                     sprite.play(2, 0);
                     SoundManager.queueSound(4);
                  }

                  sprite.scaleY = sprite.scaleX;

                  int dst_x = GemBoard.columnCenter((int)timer);
                  int dst_y = GemBoard.rowCenter((int)speed, (int)timer);
                  // Each axis moves by clampStep(current, target, scaled 4), toward the centre of
                  // the cell packed in speed and timer.
                  sprite.x += GameUtils.clampStep(sprite.x, dst_x, GameUtils.scaleInt(4));
                  sprite.y += GameUtils.clampStep(sprite.y, dst_y, GameUtils.scaleInt(4));
                  break;
               }
               case 2:
               {
                  if (sprite.isFinished())
                     deactivate();
                  break;
               }
               default:
                  break;
            }
            break;
         }
         case 4:
         {
            update_gem_burst();
            break;
         }
         case 5:
         {
            update_turn_countdown();
            break;
         }
         case 6:
         {
            update_game_levelup_fx();
            break;
         }
         case 7:
         {
            update_score_popup();
            break;
         }
         case 8:
         {
            update_combo_popup();
            break;
         }
         case 9:
         {
            update_level_banner();
            break;
         }
         case 10:
         {
            update_return();
            break;
         }
         case 11:
         {
            update_debris();
            break;
         }
         case 12:
         {
            if (sprite.isFinished())
               deactivate();
            break;
         }
         case 13:
         {
            if (sprite.isFinished())
               deactivate();
            break;
         }
         case 14: // explosion frames from the low byte of timer to the low byte of speed
         {
            GameUtils.requestRedraw();
            // Draws columns from..to of one row, inclusive. For example, timer 2 and speed 5 draw
            // columns 2 to 5, while from > to draws nothing.
            int from = ((int)timer) & 0xFF;
            int to   = ((int)speed) & 0xFF;
            for (; from <= to; from++)
            {
               GameContext.graphics.draw(level_up_explosion_frame_set[sprite.frameStep % 4][from], sprite.x, sprite.y, sprite.layer);
            }
            if (sprite.isFinished())
               deactivate();
            break;
         }
         case 15:
         {
            update_ring();
            break;
         }
         case 16:
         {
            update_reverse_ring();
            break;
         }
         case 17:
         {
            update_bonus_spark();
            break;
         }
         case 18: // pulse between transparent and opaque until timer reaches 3
         {
            sprite.rotation += GameUtils.scaleValue(3.0f);
            // Forcing timer to at least 1 makes every pulse start at opacity 0, whatever startTime
            // was.
            if (timer < 1)
               timer = 1;
            timer += GameUtils.scaleValue(0.01f);
            // The pulse fades in and then out: timer 1 gives 0, 1.5 gives 0.5, 2 gives 1, and 2.5
            // gives 0.5, ending at 3.
            sprite.opacity = Math.abs(timer % 2 - 1);
            sprite.scaleX = sprite.opacity;
            sprite.scaleY = sprite.opacity;
            if (timer >= 3)
               deactivate();
            break;
         }
         default:
            break;
      }
   }

   // Gem flying to the screen centre, growing and fading, then switching the scene
   private void update_gem_burst()
   {
      switch (sprite.animIndex)
      {
         case 0:
            // startShake runs once, on the first frame, before row 1 starts.
            GameUtils.startShake();
            // Row 0 lasts exactly one update, because play(1) is called unconditionally.
            sprite.play(1, 0);
            break;

         case 1:
            // The gem spins, grows toward a cap of 5, and moves toward (160, 240). Reaching the
            // cap starts row 2.
            sprite.rotation += GameUtils.scaleInt(4);
            sprite.scaleX += GameUtils.scaleValue(0.1f);

            if (sprite.scaleX > 5.0f)
            {
               sprite.scaleX = 5.0f;
               sprite.play(2, 0);
            }

            sprite.x += GameUtils.clampStep(sprite.x, 160, GameUtils.scaleInt(4));
            sprite.y += GameUtils.clampStep(sprite.y, 240, GameUtils.scaleInt(4));
            break;

         case 2:
            sprite.rotation += GameUtils.scaleInt(2);
            sprite.scaleX += GameUtils.scaleValue(0.05f);
            // The fade is gated on the value before subtracting, so opacity can end slightly below
            // 0.
            if (sprite.opacity > 0.0f) sprite.opacity -= GameUtils.scaleValue(0.01f);
            if (sprite.isFinished())
            {
               // After row 2 finishes, the scene goes to 13 if IdleTimer.checkIdle() is true, and
               // to 10 otherwise.
               if (IdleTimer.checkIdle())
                  GameUtils.setScene(13);
               else
                  GameUtils.setScene(10);

               deactivate();
            }

            break;

         default:
            break;
      }

      // scaleY follows scaleX in every sub-phase, keeping the gem square.
      sprite.scaleY = sprite.scaleX;
   }

   final void deactivate()
   {
      // Clearing active lets spawn reuse this slot. state_initialized is left for spawn to reset.
      active = false;
      sprite.stop();
   }

   /** Starts the first free controller in the given state at the given position */
   public final void spawn(int state, int x, int y, float startTime, float initParam)
   {
      // spawn works on the shared siblings array, not on this instance. If no slot is free, the
      // request is silently dropped.
      int size        = siblings.length;
      boolean keepsReserveSlots = false;
      switch (state)
      {
         case 2:
         case 7:
         case 8:
         case 18:
            // Flags, score popups, combo popups and pulses search only slots 0..length-11. With a
            // pool of 40, they use slots 0..29 while other states may take all 40; a pool smaller
            // than 10 makes them never spawn.
            keepsReserveSlots = true;
            break;
         default:
            break;
      }

      // these states leave the last ten slots free
      if (keepsReserveSlots)
         size -= 10;

      for (int i = 0; i < size; ++i)
      {
         if (!siblings[i].active)
         {
            siblings[i].active = true;
            siblings[i].state = state;
            // Slot i is always paired with particle i + 70, so the particle array must hold at
            // least siblings.length + 70 entries.
            siblings[i].sprite = particleAt(i);
            siblings[i].state_initialized = false;
            // startTime and initParam become timer and speed, which each state interprets
            // differently: a number, a frame row, or packed cells.
            siblings[i].timer = startTime;
            siblings[i].speed = initParam;

            particleAt(i).start(x, y);
            particleAt(i).listener = siblings[i];
            // Base layer 4 is raised per state: 7 for states 3 and 4, 6 for states 6, 14, 15 and
            // 16, and 5 for state 10.
            particleAt(i).layer = 4;

            switch (state)
            {
               case 1:
                  particleAt(i).frameTable = anim_frames_cart_set;
                  particleAt(i).animTable  = anim_params_cart;
                  break;

               case 2:
                  particleAt(i).frameTable = anim_frames_flag_set;
                  particleAt(i).animTable  = anim_params_flag_idle;
                  break;

               case 3:
                  particleAt(i).frameTable = gem_fly_frame_set;
                  particleAt(i).animTable  = gem_fly_params;
                  particleAt(i).layer += 3;
                  break;

               case 4:
                  particleAt(i).frameTable = gem_burst_frame_set;
                  particleAt(i).animTable  = gem_burst_params;
                  particleAt(i).layer += 3;
                  break;

               case 5:
                  particleAt(i).frameTable = countdown_frame_set;
                  particleAt(i).animTable  = countdown_params;
                  break;

               case 6:
                  particleAt(i).frameTable = banner_frame_set;
                  particleAt(i).animTable  = banner_params;
                  particleAt(i).layer += 2;
                  break;

               case 7:
                  particleAt(i).frameTable = score_popup_frame_set;
                  particleAt(i).animTable  = score_popup_params;
                  break;

               case 8:
                  particleAt(i).frameTable = combo_popup_frame_set;
                  particleAt(i).animTable  = combo_popup_params;
                  break;

               case 9:
                  particleAt(i).frameTable = level_banner_frame_set;
                  particleAt(i).animTable  = level_banner_params;
                  break;

               case 10:
                  particleAt(i).frameTable = return_frame_set;
                  particleAt(i).animTable  = return_params;
                  particleAt(i).layer++;
                  break;

               case 11:
                  particleAt(i).frameTable = debris_frame_set;
                  particleAt(i).animTable  = debris_params;
                  break;

               case 12:
                  particleAt(i).frameTable = flash_frame_set;
                  particleAt(i).animTable  = flash_params;
                  break;

               case 13:
                  particleAt(i).frameTable = sparkle_frame_set;
                  particleAt(i).animTable  = sparkle_params;
                  break;

               case 14:
                  particleAt(i).frameTable = level_up_explosion_blank_frame_set;
                  particleAt(i).animTable  = level_up_explosion_params;
                  particleAt(i).layer += 2;
                  break;

               case 15:
                  particleAt(i).frameTable = ring_blank_frame_set;
                  particleAt(i).animTable = ring_params;
                  particleAt(i).layer += 2;
                  break;

               case 16:
                  particleAt(i).frameTable = ring_reverse_blank_frame_set;
                  particleAt(i).animTable = ring_reverse_params;
                  particleAt(i).layer += 2;
                  break;

               case 17:
                  particleAt(i).frameTable = bonus_frame_set;
                  particleAt(i).animTable = bonus_params;
                  break;

               case 18:
                  particleAt(i).frameTable = pulse_frame_set;
                  particleAt(i).animTable = pulse_params;
                  break;

               default:
                  break;
            }

            // Stops at the first free slot, so one call starts at most one controller.
            break;
         }
      }
   }
}
