/*
 * Plays one keypad sound through a single shared SoundPool and turns the system touch-sound
 * setting off while it does. play loads the sample on first use, saves in preferences whether
 * touch sounds were on, and decides whether this press should sound. onLoadComplete then plays the
 * sample and switches the setting back on. It is called by the pool when loading finishes, or
 * directly once the sample is loaded. It reads the context that play stores, so play must run
 * first.
 */
package com.melsavio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;

import com.melsavio.comic.phone.R;
import com.melsavio.configs.SPHelper;

import java.util.HashMap;

/**
 * Singleton that loads the keypad sound once and plays it from onLoadComplete,
 * switching system touch sounds off while it loads.
 */
public class SoundPoolManager implements SoundPool.OnLoadCompleteListener {
	private SoundPool sp;
	private HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Up to ten streams of the pool may play at once.
	 */
	int maxStream = 10;
	private Context context;
	private int loadId;
	private boolean is_set_loadcomplete=false;
	private boolean loaded=false;
	private static SoundPoolManager soundPoolManager;
   private SoundPoolManager(){
	   if (sp == null) {
			sp = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 0);
			soundPoolMap = new HashMap<>();
		}
   }
   public static SoundPoolManager getInstance(){
	   if(soundPoolManager==null){
		   soundPoolManager=new SoundPoolManager();
	   }
	   return soundPoolManager;
   }
	public void play(Context context) {
	    this.context=context.getApplicationContext();
		// Zero means nothing is loaded yet, so the file is loaded only on the first call and the
		// returned sample ID is kept for later calls.
		if(loadId==0){
			loadId=sp.load(this.context, R.raw.keypadmusic, 1);
			soundPoolMap.put(1, loadId);
		}
		AudioManager am = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		int ringerMode = am.getRingerMode();
		int result= Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,0);
		// When touch sounds are on, the saved flag lets onLoadComplete turn them back on after
		// playing.
		if(result==1){
			SPHelper.put("com.melsavio.phone.SharedPreferences", "keypad_music_on",1);
			Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
			am.unloadSoundEffects();
		}
		// The sound plays only in normal ringer mode with touch sounds enabled; silent mode,
		// vibrate mode, or touch sounds off keep it quiet.
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:// 静音模式
			is_set_loadcomplete=false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:// 震动
			is_set_loadcomplete=false;
			break;
		case AudioManager.RINGER_MODE_NORMAL:// 正常
			if(result==0){
				is_set_loadcomplete=false;
			}
			if(result==1){
				is_set_loadcomplete=true;
			}
			break;
		}
		sp.setOnLoadCompleteListener(this);
		// The pool fires its listener once per load, so later calls invoke the handler themselves.
		if(loaded){
			onLoadComplete(sp, loadId, 0);
		}
	}


	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		loaded=true;
		if(SPHelper.get("com.melsavio.phone.SharedPreferences", "keypad_music", true)&&is_set_loadcomplete){
			sp.play(loadId, 1, 1, 1, 0, 1);
		}
		int result=SPHelper.get("com.melsavio.phone.SharedPreferences", "keypad_music_on", 0);
		if(result==1){
			Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
			SPHelper.put("com.melsavio.phone.SharedPreferences", "keypad_music_on",0);
		}
	}
}
