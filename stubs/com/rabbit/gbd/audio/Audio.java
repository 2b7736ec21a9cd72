// Stand-in for the com.rabbit.gbd engine, which can't be had.
// There is no sound device: it keeps the sound and music switches and what is playing.
package com.rabbit.gbd.audio;

import java.util.Arrays;

public final class Audio {
	/** Path of the playing music, or null. */
	public String music;
	/** Path given to loadSounds(). */
	public String soundConfig;
	/** Last sound id played in each of the 15 slots, -1 for none. */
	public final int[] sounds = new int[15];

	private boolean soundEnabled = true;
	private boolean musicEnabled = true;

	public Audio() {
		Arrays.fill(sounds, -1);
	}

	public void loadSounds(String path) {
		soundConfig = path;
	}

	public void playMusic(String path) {
		if (musicEnabled) {
			music = path;
		}
	}

	public void stopMusic() {
		music = null;
	}

	public void playSound(int slot, int id) {
		if (soundEnabled && slot >= 0 && slot < sounds.length) {
			sounds[slot] = id;
		}
	}

	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		if (!enabled) {
			stopMusic();
		}
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}
}
