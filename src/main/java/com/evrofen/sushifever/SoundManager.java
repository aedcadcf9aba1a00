/*
 * Keeps the sound and music switches in libGDX preferences, plays one-shot effects, and
 * cross-fades between two looping music tracks. playMusic records the wanted track in musicTrack
 * (-1 for none) and resets the fade values. A background thread then moves both volumes toward
 * that track and exits when the fade completes. playMusic and stopMusic lock the class, as each
 * fade step does, so requests and steps never interleave. loadPreferences must run before
 * toggleMusic or toggleSound, which use the stored preferences object.
 */
package com.evrofen.sushifever;

import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SoundManager { 
	public static boolean soundEnabled;
	public static boolean musicEnabled;
	/**
	 * -1 means no music, 0 selects musicLoop and 1 selects music2Loop. It records the request even
	 * while music is disabled.
	 */
	private static volatile short musicTrack = -1;
	
	/**
	 * This is the incoming track's level from 0 to 1, while volume is the outgoing track's level
	 * from 1 down to 0. Every new request resets both.
	 */
	private static float fadeProgress;
	private static float volume = 1.0f;
	/**
	 * True while a fade thread is running, so only one thread is started at a time. That thread
	 * clears it when done, and stopMusic clears it to end the loop early.
	 */
	private static volatile boolean fading;
	private static long lastFadeTime;
	private static Thread fadeThread;
	
	private static Preferences preferences;
	
	public static void loadPreferences()
	{
		preferences = Gdx.app.getPreferences("preferences");
		
		// On first launch both switches default to on and are saved at once, so later reads find
		// them.
		if (!preferences.contains("sound")) {
			preferences.putBoolean("sound", true);
			preferences.putBoolean("music", true);
			preferences.flush();
		}
		
		soundEnabled = preferences.getBoolean("sound");
		musicEnabled = preferences.getBoolean("music");
	}
	
	
	/**
	 * Each step after more than 200 units of TimeUtils.millis() raises fadeProgress and lowers volume by 0.15,
	 * so a fade ends after seven steps (0.15 * 7 = 1.05, clamped to 1). musicTrack is re-read
	 * every step, so a new request during a fade redirects this loop. A step holds the class lock,
	 * as playMusic and stopMusic do, so a request never lands halfway through one.
	 */
	private static Runnable fadeRunnable = new Runnable()
	{
		@Override
		public void run() {
			
			while (fading)
			{
				if (TimeUtils.millis() - lastFadeTime > 200) synchronized (SoundManager.class)
				{
					lastFadeTime = TimeUtils.millis(); 
					// Fading to silence lowers both tracks together and stops both once the fade
					// completes.
					if (musicTrack == -1)
					{
						fadeProgress += 0.15f;
						if (fadeProgress > 1) fadeProgress = 1;		
						
						volume -= 0.15f;
						if (volume < 0) volume = 0;

						// Values passed to setVolume are scaled by 0.7, so full level is 0.7.
						if (Assets.musicLoop.isPlaying())
							Assets.musicLoop.setVolume(volume * 0.7f);
						if (Assets.music2Loop.isPlaying())
							Assets.music2Loop.setVolume(volume * 0.7f);

						if (fadeProgress >= 1) {
							Assets.musicLoop.stop();
							Assets.music2Loop.stop();
							fading = false;
							break;
						}						
					}
					else if (musicTrack == 1)
					{
						fadeProgress += 0.15f;
						if (fadeProgress > 1) fadeProgress = 1;	
						
						volume -= 0.15f;
						if (volume < 0) volume = 0;
						
						if (!Assets.music2Loop.isPlaying()) 
						{
							Assets.music2Loop.setLooping(true);
							Assets.music2Loop.play();
						}
						
						Assets.musicLoop.setVolume(volume * 0.7f);
						Assets.music2Loop.setVolume(fadeProgress * 0.7f);

						if (fadeProgress >= 1) {
							Assets.musicLoop.stop();
							fading = false;
							break;
						}						
					}
					else if (musicTrack == 0)
					{
						fadeProgress += 0.15f;
						if (fadeProgress > 1) fadeProgress = 1;		
						
						volume -= 0.15f;
						if (volume < 0) volume = 0;	
						
						if (!Assets.musicLoop.isPlaying())
						{
							Assets.musicLoop.setLooping(true);
							Assets.musicLoop.play();
						}
						
						Assets.music2Loop.setVolume(volume * 0.7f);
						Assets.musicLoop.setVolume(fadeProgress * 0.7f);
						
						if (fadeProgress >= 1) {
							Assets.music2Loop.stop();
							fading = false;
							break;
						}
					}
				}
			}
		}
	};	

	public static synchronized void playMusic(int music)
	{		
		if (musicEnabled)
		{
			// Each branch acts only when the request differs from the current track, so repeating
			// a request does nothing. If a fade is already running, that thread picks up the reset
			// values instead of a new thread being started.
			if (musicTrack != -1 && music == -1)
			{
				volume = 1.0f;
				fadeProgress = 0.0f;
				musicTrack = -1;	
				if (!fading) {
					fading = true;
					fadeThread = new Thread(fadeRunnable);
					fadeThread.start();
				}				
				
				
			}
			else if (musicTrack != 0 && music == 0)
			{
				volume = 1.0f;
				fadeProgress = 0.0f;
				musicTrack = 0;
				if (!fading) {
					fading = true;
					fadeThread = new Thread(fadeRunnable);
					fadeThread.start();
				}
			}
			else if (musicTrack != 1 && music == 1)
			{
				volume = 1.0f;
				fadeProgress = 0.0f;
				musicTrack = 1;
				if (!fading) {
					fading = true;
					fadeThread = new Thread(fadeRunnable);
					fadeThread.start();
				}
			}			
		}
		else musicTrack = (short) music;
	}
	
	public static void playSound(int sound)
	{		
		if (soundEnabled)
		{
			// Ids 0 to 16 each map to one effect, all played at volume 0.8. Any other id, or sound
			// being disabled, plays nothing.
			if (sound == 0) Assets.buttonSound.play(0.8f);
			else if (sound == 1) Assets.scrollSound.play(0.8f);
			else if (sound == 2) Assets.dropSound.play(0.8f);
			else if (sound == 3) Assets.cashInSound.play(0.8f);
			else if (sound == 4) Assets.coinSound.play(0.8f);
			else if (sound == 5) Assets.breakSound.play(0.8f);
			else if (sound == 6) Assets.enterSound.play(0.8f);
			else if (sound == 7) Assets.correctSound.play(0.8f);
			else if (sound == 8) Assets.phoneSound.play(0.8f);
			else if (sound == 9) Assets.rewardSound.play(0.8f);
			else if (sound == 10) Assets.starSound.play(0.8f);
			else if (sound == 11) Assets.timesUpSound.play(0.8f);
			else if (sound == 12) Assets.starlSound.play(0.8f);
			else if (sound == 13) Assets.trashSound.play(0.8f);
			else if (sound == 14) Assets.downSound.play(0.8f);
			else if (sound == 15) Assets.waterSound.play(0.8f);			
			else if (sound == 16) Assets.winSound.play(0.8f);			
		}
	}
	
	public static synchronized void stopMusic()
	{
		musicTrack = -1;
		
		// Clearing fading makes the fade thread leave its loop at its next check. Both tracks are
		// then silenced and stopped, with any track that is null skipped.
		if (fading) {
			fading = false;
			fadeThread.interrupt();
		}
		
		if (Assets.musicLoop != null) {
			Assets.musicLoop.setVolume(0.0f);
			Assets.musicLoop.stop();
		}
		
		if (Assets.music2Loop != null) {
			Assets.music2Loop.setVolume(0.0f);
			Assets.music2Loop.stop();
		}
		
	}
	
	public static void toggleMusic(int trackIfEnabled)
	{
		// Flips the stored switch and reads it back, so musicEnabled matches what was saved.
		preferences.putBoolean("music", !musicEnabled);
		preferences.flush();
		musicEnabled = preferences.getBoolean("music");
		if (!musicEnabled) SoundManager.stopMusic();
		else {
			// Setting musicTrack to -1 before playMusic makes the "differs from current" test
			// pass, so the chosen track fades in. Any other value is simply left in musicTrack
			// with nothing playing.
			musicTrack = (short) trackIfEnabled;
			if (musicTrack == 0) {
				musicTrack = -1;
				SoundManager.playMusic(0);
			}
			else if (musicTrack == 1) {
				musicTrack = -1;
				SoundManager.playMusic(1);
			}
		}
	}
	
	public static void toggleSound()
	{
		// Only the switch changes: playSound checks it on each call.
		preferences.putBoolean("sound", !soundEnabled);
		preferences.flush();
		soundEnabled = preferences.getBoolean("sound");	
	}
}
