package org.vv.business;

import android.content.Context;
import android.media.AudioManager;

/**
 * Turns the music stream down or up one step, showing the system's volume UI.
 */
public class AudioUtils {
	private AudioManager audioManager;

	public AudioUtils(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void lowerAudio() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	public void raiseAudio() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}
}
