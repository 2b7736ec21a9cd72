package com.game.JewelsLegend.effect;

import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.gameplay.GameUtils;

/**
 * Pooled sparkle bound to one particle. spawn claims a free sibling, and update releases the
 * sparkle once it drops below y=480 in animation 3 or 4.
 */
public final class Sparkle
implements Updatable
{
	// Per state: velocity x/y/angle, acceleration x/y/angle, frame duration, frame count
	private static final int[][] animations =
	{
		{0, 0, 0, 0, 0, 0, 6553, 10},
		{0, 0, 0, 0, 0, 0, 6553, 10},
		{0, 0, 0, 0, 0, 0, 6553, 10},
		{0, 0, 0, 0, 0, 0, 2184, 11},
		{0, 0, 0, 0, 0, 0, 6553, 8}
	};

	private static final int[] sharedAnimFrames =
	{
		172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183
	};

	private static final int[] type1Idle =
	{
		34, 34, 34, 34, 34, 34, 34, 34, 34, 34
	};

	private static final int[] type1Anim =
	{
		124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135
	};

	private static final int[][] type1Frames =
	{
		type1Idle, type1Idle, type1Idle, type1Anim, type1Idle
	};

	private static final int[] type2Idle =
	{
		35, 35, 35, 35, 35, 35, 35, 35, 35, 35
	};

	private static final int[] type2Anim =
	{
		136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146, 147
	};

	private static final int[][] type2Frames =
	{
		type2Idle, type2Idle, type2Idle, type2Anim, type2Idle
	};

	private static final int[] type3Idle =
	{
		36, 36, 36, 36, 36, 36, 36, 36, 36, 36
	};

	private static final int[] type3Anim =
	{
		148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159
	};

	private static final int[][] type3Frames =
	{
		type3Idle, type3Idle, type3Idle, type3Anim, type3Idle
	};

	private static final int[] type4Idle =
	{
		37, 37, 37, 37, 37, 37, 37, 37, 37, 37
	};

	private static final int[] type4Anim =
	{
		160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171
	};

	private static final int[][] type4Frames =
	{
		type4Idle, type4Idle, type4Idle, type4Anim, type4Idle
	};

	private static final int[] type5Idle =
	{
		38, 38, 38, 38, 38, 38, 38, 38, 38, 38
	};

	private static final int[] type5Anim =
	{
		172, 173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183
	};

	private static final int[][] type5Frames =
	{
		type5Idle, type5Idle, type5Idle, type5Anim, type5Idle
	};

	private static final int[] type6Idle =
	{
		39, 39, 39, 39, 39, 39, 39, 39, 39, 39
	};

	private static final int[] type6Anim =
	{
		184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194, 195
	};

	private static final int[][] type6Frames =
	{
		type6Idle, type6Idle, type6Idle, type6Anim, type6Idle
	};

	private static final int[] type7Idle =
	{
		40, 40, 40, 40, 40, 40, 40, 40, 40, 40
	};

	private static final int[] type7Anim =
	{
		196, 197, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207
	};

	private static final int[][] type7Frames =
	{
		type7Idle, type7Idle, type7Idle, type7Anim, type7Idle
	};

	private static final int[] type8Idle =
	{
		114, 115, 116, 117, 118, 119, 120, 121, 122, 123
	};

	private static final int[][] type8Frames =
	{
		type8Idle, type8Idle, type8Idle, sharedAnimFrames, type8Idle
	};

	private static final int[] type9Idle =
	{
		520, 520, 520, 520, 520, 520, 520, 520, 520, 520
	};

	private static final int[][] type9Frames =
	{
		type9Idle, type9Idle, type9Idle, sharedAnimFrames, type9Idle
	};

	private Particle sprite;
	private Particle[] pool;
	private Sparkle[] siblings;
	private boolean active;

	public Sparkle(Particle[] pool, Sparkle[] siblings, Particle sprite)
	{
		// pool: master particle array (110 slots)
		// siblings: array of all Sparkle instances
		// sprite: the particle assigned to this sparkle
		this.pool = pool;
		this.siblings = siblings;
		this.sprite = sprite;
		active = false;
	}

	/**
	 * Indexes the master pool directly, so sibling slot i drives particle i. This matches init,
	 * where sparkle i owns particles[i].
	 */
	private Particle particleAt(int index)
	{
		return pool[index];
	}

	/**
	 * Returns the claimed slot index, or -1 when all siblings are active.
	 */
	public final int spawn(int type, int x, int y)
	{
		// Loop through siblings list to find first inactive sparkle
		int count = siblings.length;

		for (int i = 0; i < count; i++)
		{
			// Skip if sparkle at this slot is already active
			if (siblings[i].active)
			{
				continue;
			}

			// Mark sparkle at this slot as active and assign its particle and animation data
			siblings[i].active = true;
			siblings[i].sprite = particleAt(i);
			particleAt(i).start(x, y);

			// Wire particle listener to the sparkle controller
			particleAt(i).listener = siblings[i];
			particleAt(i).layer = 1;

			// Assign animation table based on type (1-9)
			switch (type)
			{
			// Types outside 1-9 keep whatever tables the particle held before, which are null on
			// first use.
			case 1:
				particleAt(i).frameTable = type1Frames;
				particleAt(i).animTable = animations;
				break;

			case 2:
				particleAt(i).frameTable = type2Frames;
				particleAt(i).animTable = animations;
				break;

			case 3:
				particleAt(i).frameTable = type3Frames;
				particleAt(i).animTable = animations;
				break;

			case 4:
				particleAt(i).frameTable = type4Frames;
				particleAt(i).animTable = animations;
				break;

			case 5:
				particleAt(i).frameTable = type5Frames;
				particleAt(i).animTable = animations;
				break;

			case 6:
				particleAt(i).frameTable = type6Frames;
				particleAt(i).animTable = animations;
				break;

			case 7:
				particleAt(i).frameTable = type7Frames;
				particleAt(i).animTable = animations;
				break;

			case 8:
				particleAt(i).frameTable = type8Frames;
				particleAt(i).animTable = animations;
				break;

			case 9:
				particleAt(i).frameTable = type9Frames;
				particleAt(i).animTable = animations;
				break;
			}

			return i;
		}

		// No inactive sparkle found
		return -1;
	}

	@Override
	public final void update()
	{
		// Game state 9 clears the sprite's frame
		if (GameConfig.phase == 9)
		{
			// frameId -1 marks the frame as unset, so the frame is read from the table again once
			// this state ends.
			sprite.frameId = -1;
			return;
		}

		// Initialize frame index if not already set
		if (sprite.frameId == -1)
		{
			sprite.frameId = sprite.frameTable[sprite.animIndex][sprite.frameStep];
		}

		// Apply position offsets from the game state
		sprite.offsetX = GameConfig.shakeX;
		sprite.offsetY = GameConfig.shakeY;

		// Handle animation case-specific logic
		switch (sprite.animIndex)
		{
		// No break here: animation 3 falls through to the y check it shares with 4. Every other
		// animation returns before that check.
		case 3:
			// For animation 3: when finished, set flag bit 14
			if (sprite.isFinished())
			{
				// 0x4000 stops frame stepping and stays set after the wrap, so the sequence holds
				// its step-0 frame until the next play().
				sprite.flags |= 16384;
			}

		case 4:
			break;

		default:
			return;
		}

		// Release sparkle if it has fallen below y=480
		if (sprite.y > 480.0F)
		{
			release();
		}
	}

	/**
	 * Positions and scales the sprite. Returns false in the update where animation 3 has just
	 * completed a cycle, true otherwise.
	 */
	public final boolean activate(int state, float x, float y, float scale)
	{
		// Set position
		sprite.x = x;
		sprite.y = y;

		// Set scale
		sprite.scaleX = scale;
		sprite.scaleY = scale;

		// Play animation state if not already playing
		if (sprite.animIndex != state)
		{
			// Restarting only on a change keeps repeated calls from resetting the running
			// animation.
			sprite.play(state, 0);
		}

		// Check if animation 3 is finished and block state 3
		if (sprite.animIndex == 3 && sprite.isFinished())
		{
			return false;
		}

		// For state 4: apply random velocity and acceleration
		if (state == 4)
		{
			// Random horizontal velocity direction
			if (GameUtils.randomBelow(2) == 1)
			{
				// Picks left or right at random with equal speed.
				sprite.velocityX = GameUtils.scaleInt(60);
			}
			else
			{
				sprite.velocityX = -GameUtils.scaleInt(60);
			}

			// Apply upward velocity and gravity
			sprite.velocityY = -GameUtils.scaleInt(480);
			sprite.accelY = GameUtils.scaleInt(1440);
			// 12288 is 0x2000|0x1000, so the queued switch keeps the velocity and gravity set
			// above instead of loading the table's zeros. Both bits clear after the switch, so
			// gravity then applies.
			sprite.play(state, 12288);
		}

		return true;
	}

	/**
	 * The slot becomes free for spawn again, and the stopped particle is no longer drawn.
	 */
	public final void release()
	{
		// Mark sparkle as inactive and stop the particle
		active = false;
		sprite.stop();
	}
}
