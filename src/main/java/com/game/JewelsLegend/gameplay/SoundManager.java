/*
 * Collects sound requests as flags during a frame and plays them in flushSounds. flushSounds maps
 * each flag index through soundIds to a sound id, rotates over 15 playback slots, then clears
 * every flag. applySettings copies the saved toggles to the audio system.
 */
package com.game.JewelsLegend.gameplay;

import com.game.JewelsLegend.data.SaveData;
import com.rabbit.gbd.GameContext;

/** Manages sound effect playback and music queue/toggle state. */
public final class SoundManager {

	private static int musicIndex = 0;
	private static int playSlot = 0;

	private static boolean[] pendingSounds = new boolean[25];

	private static final int[] soundIds = { 9, 10, 0, 1, 6, 7, 8, 2, 11,
			12, 13, 14, 15, 3, 5, 4, 16, 20 };

	public static void loadSoundConfig() {
		GameContext.audio.loadSounds("audio/sound.cfg");
	}

	public static void queueSound(int index) {
		pendingSounds[index] = true;
	}

	public static void applySettings() {
		GameContext.audio.setSoundEnabled(SaveData.sfxOn);
		GameContext.audio.setMusicEnabled(SaveData.musicOn);
	}

	public static void playMusic() {
		GameContext.audio.stopMusic();
		GameContext.audio.playMusic("audio/bgm_music.ogg");
	}

	public static void flushSounds() {
		// Only indexes in the sound-id map play; the others are dropped with the rest below.
		for (int i = 0; i < soundIds.length; i++) {
			if (pendingSounds[i]) {
				// Starting from 0, the slots go 1, 2 … 14, then 0, so consecutive sounds use
				// different slots.
				playSlot = (1 + playSlot) % 15;
				GameContext.audio.playSound(playSlot, soundIds[i]);
			}
		}
		for (int i = 0; i < pendingSounds.length; i++) {
			pendingSounds[i] = false;
		}
	}
}
