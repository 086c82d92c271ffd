/*
 * Singleton that plays sound effects through a SoundPool and background music through up to two
 * MediaPlayers. initialize must supply a Context before anything loads. The music flag works with
 * shouldPlayOnEnable: disabling pauses music that is playing and remembers it, enabling resumes
 * it, and playBGM while disabled only records the request. Both flags and the pending request go
 * through saveState and loadState.
 */
package elvatix.android.games.candyland;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;

public class SoundManager {

	private static final int MEDIA_PLAYER_STORE_SIZE = 2;
	
	private static final String SFX_ENABLED_KEY = "SfxEnabledKey";
	private static final String BGM_ENABLED_KEY = "BgmEnabledKey";
	private static final String SHOULD_PLAY_ON_ENABLE_KEY = "ShouldPlayKey"; 
	
	public static final int STREAM_INVALID = -1;
	
	private static SoundManager manager = null;
	private SoundPool soundPool = null;
	/**
	 * loadBGM fills these slots in order, so at most two tracks can be loaded between releaseBGM
	 * calls.
	 */
	private MediaPlayer[] mediaPlayerStore = new MediaPlayer[MEDIA_PLAYER_STORE_SIZE];
	private MediaPlayer currentMediaPlayer;
	private int mediaPlayerIndex = 0;
	private Context context;
	private boolean sfxEnabled = true;
	private boolean bgmEnabled = true;
	private boolean shouldPlayOnEnable = false;
	
	public static SoundManager getInstance() {
		if (manager == null) {
			manager = new SoundManager();
		}
		return manager;
	}

	public static void releaseInstance() {
		if (manager != null) {
			manager.releaseSFXPool();
			manager.releaseBGM();
		}
		manager = null;
	}
	
	private SoundManager() {
		
	}
	
	public void initialize(Context c) {
		context = c;
	}
	
	public void toggleSFXEnabled() {
		sfxEnabled = !sfxEnabled;
	}
	
	public void toggleBGMEnabled() {
		if (bgmEnabled) {
			disableBGM();
		} else {
			enableBGM();
		}
	}
	
	public boolean getBGMEnabled() {
		return bgmEnabled;
	}
	
	public boolean getSFXEnabled() {
		return sfxEnabled;
	}
	
	/**
	 * Starts music only if disableBGM paused it or playBGM asked for it while disabled.
	 */
	private void enableBGM() {
		bgmEnabled = true;
		if (shouldPlayOnEnable && isBGMLoaded()) {
			shouldPlayOnEnable = false;
			currentMediaPlayer.start();
		} 
	}
	
	/**
	 * Picks a loaded slot by index, 0 or 1; later play, pause, loop and stop calls act on it.
	 */
	public void setCurrentMediaPlayer(int i) {
		currentMediaPlayer = mediaPlayerStore[i];
	}
	
	private void disableBGM() {
		bgmEnabled = false;
		if (isBGMLoaded() && isBGMPlaying()) {
			shouldPlayOnEnable = true;
			currentMediaPlayer.pause();
		} 
	}
	
	public void createSFXPool() {
		releaseSFXPool();
		// Up to 4 effects play at once on the music stream; any previous pool is released first.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	
	public int loadSFX(int resId) {
		return soundPool.load(context, resId, 1);
	}
	
	public void unloadSFX(int soundId) {
		soundPool.unload(soundId);
	}
	
	/**
	 * Returns STREAM_INVALID when effects are off. Volume follows the music stream level: 6 of 15 gives 0.4.
	 */
	public int playSFX(int soundId, int loop, float rate) {
		if (!sfxEnabled) {
			return STREAM_INVALID;
		}
		AudioManager audioManager = (AudioManager) 
							context.getSystemService(Context.AUDIO_SERVICE);
		float v = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return soundPool.play(soundId, v, v, 1, loop, rate);
	}

	public void stopSFX(int streamId) {
	    soundPool.stop(streamId);
	}
	
	public void releaseSFXPool() {
		if (soundPool != null) {
			soundPool.release();
		}
	}

	/**
	 * The newly loaded track becomes the current one.
	 */
	public void loadBGM(int resId) {
		mediaPlayerStore[mediaPlayerIndex] = MediaPlayer.create(context, resId);
		currentMediaPlayer = mediaPlayerStore[mediaPlayerIndex];
		mediaPlayerIndex++;
	}
	
	/**
	 * While disabled, only records that music should start once enabled; otherwise sets the same
	 * stream-based volume as playSFX and starts.
	 */
	public void playBGM() {
		if (!bgmEnabled) {
			shouldPlayOnEnable = true;
		} else {
			AudioManager audioManager = 
					(AudioManager) 
						context.getSystemService(Context.AUDIO_SERVICE);
			float v = (float) 
					audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currentMediaPlayer.setVolume(v, v);
			currentMediaPlayer.start();
		}
	}
	
	public void setBGMLoop(boolean loop) {
		currentMediaPlayer.setLooping(loop);
	}
	
	public boolean isBGMLoaded() {
		return currentMediaPlayer != null;
	}
	
	public boolean isBGMPlaying() {
		return currentMediaPlayer.isPlaying();
	}
	
	/**
	 * While disabled, an explicit pause cancels any pending start, so enableBGM stays silent.
	 */
	public void pauseBGM() {
		if (!bgmEnabled) {
			shouldPlayOnEnable = false;
		}
		currentMediaPlayer.pause();
	}
	
	public void resetBGM() {
		currentMediaPlayer.seekTo(0);
	}
	
	public void stopBGM() {
		// As in pauseBGM, a stop while disabled cancels the pending start.
		if (!bgmEnabled) {
			shouldPlayOnEnable = false;
		}
		currentMediaPlayer.stop();
	}
	
	/**
	 * Clearing the current player makes isBGMLoaded false; then each slot is released and emptied,
	 * and loading restarts at slot 0.
	 */
	public void releaseBGM() {
		int l = mediaPlayerStore.length;
		if (currentMediaPlayer != null) {
			currentMediaPlayer = null;
		}
		for (int i = 0; i < l; i++) {
			if (mediaPlayerStore[i] != null) {
				mediaPlayerStore[i].release();
				mediaPlayerStore[i] = null;
			}
		}
		mediaPlayerIndex = 0;
	}
	
	public void saveState(Bundle b) {
		b.putBoolean(BGM_ENABLED_KEY, bgmEnabled);
		b.putBoolean(SFX_ENABLED_KEY, sfxEnabled);
		b.putBoolean(SHOULD_PLAY_ON_ENABLE_KEY, shouldPlayOnEnable);
	}
	
	/**
	 * Missing keys read as false; the players themselves are not started or paused here.
	 */
	public void loadState(Bundle b) {
		bgmEnabled = b.getBoolean(BGM_ENABLED_KEY);
		sfxEnabled = b.getBoolean(SFX_ENABLED_KEY); 
		shouldPlayOnEnable = b.getBoolean(SHOULD_PLAY_ON_ENABLE_KEY);		
	}
}
