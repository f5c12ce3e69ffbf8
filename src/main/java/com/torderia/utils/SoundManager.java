/*
 * Loads sound asset descriptors into a SoundPool and plays them by a 1-based index. initSoundPool
 * must run before play. Calling it again releases the old pool and rebuilds the index.
 */
package com.torderia.utils;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SoundManager {

	private SoundPool sp;
	private Map<Integer, Integer> mapSRC;

	public void initSoundPool(AssetFileDescriptor[] src) {

		if (sp != null) {
			sp.release();
		}
		// Allows at most one stream to play at once.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mapSRC = new HashMap<Integer, Integer>();

		for (int i = 0; i < src.length; i++) {
			// Keys start at 1, so src[0] is played with play(1), src[1] with play(2), and so on.
			mapSRC.put(i+1, sp.load(src[i], 0));
		}
	}

	public void play(int sound) {
		sp.play(mapSRC.get(sound), 1, 1, 0, 0, 1);
	}

}
