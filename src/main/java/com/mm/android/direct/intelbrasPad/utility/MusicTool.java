/*
 * Plays short app sounds through one SoundPool on the music stream. SetRes loads a resource under
 * a caller-chosen index, and playSound plays by that index. Pause and stop act only on the most
 * recently started stream. clear releases the pool, after which the instance cannot play again.
 */
package com.mm.android.direct.intelbrasPad.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mm.android.direct.intelbrasPad.MyApplication;

import java.util.HashMap;

public class MusicTool {
	private static MusicTool _instance;
	private SoundPool soundPool;
	HashMap<Integer, Integer> soundMap;
	/**
	 * Holds only the id of the latest SetRes load; earlier ids live only in soundMap.
	 */
	private int loadId = -1;
	private Context father;
	int streamId;
	public boolean isPlay = false;

	public MusicTool(Context c) {
		father = c;
		initSound(c);
	}

	/**
	 * Creates the shared instance on first call using the application context.
	 */
	public static synchronized MusicTool get() {
		if (_instance == null) {
			_instance = new MusicTool(MyApplication.getInstance());
		}
		return _instance;
	}

	@SuppressWarnings("deprecation")
	private void initSound(Context c) {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundMap = new HashMap<Integer, Integer>();
	}

	/**
	 * Reusing an index replaces its mapping, but the earlier sample stays loaded in the pool.
	 */
	public void SetRes(int index, int resid) {
		loadId = soundPool.load(this.father, resid, 1);
		soundMap.put(index, loadId);
	}

	public void playSound(int sound, int loop) {
		AudioManager mgr = (AudioManager) this.father
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Always 1.0, i.e. full volume relative to the stream.
		float volume = streamVolumeMax / streamVolumeMax;

		streamId = soundPool.play(soundMap.get(sound), volume, volume, 1, loop,
				1.0f);
		isPlay = true;
	}

	public void pauseSound(int sound) {
		soundPool.pause(streamId);
	}

	/**
	 * The sound argument is ignored; the last stream started by playSound is stopped, and only
	 * once per play.
	 */
	public void stopSound(int sound) {
		if (isPlay) {
			soundPool.stop(streamId);
			isPlay = false;
		}
	}

	/**
	 * Unloads only the latest loaded sample before releasing the whole pool; soundPool and
	 * soundMap are then null.
	 */
	public void clear() {
		if (loadId != -1) {
			soundPool.unload(loadId);
		}
		soundPool.release();
		soundPool = null;
		soundMap.clear();
		soundMap = null;
	}
}
