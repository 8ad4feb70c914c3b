/*
 * Plays background music through a single looping MediaPlayer and short effects through a
 * SoundPool, both owned by one lazily created instance. The constructor loads every FX_ resource
 * into the pool and records in streams the sample id the pool assigned to each resource id, which
 * playFx looks up by resource id. Only one music track exists at a time, because each play call
 * releases the previous player before creating the next. FadeIn and FadeOut share one volume value
 * and change it by speed times the elapsed time on each call.
 */
package com.brivofen.gota.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.brivofen.gota.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage all audio in the game 
 *
 */
public class MediaManager {
	/**
	 * Current music player; null until the first play call and replaced on every later one.
	 */
	private MediaPlayer mediaPlayer;
	public static int TRACK1_WIND = R.raw.wind;
	public static int TRACK2_BATTLE = R.raw.music_for_batlle;
	private SoundPool soundPool;

	/**
	 * Set by the load listener; stays false until at least one sample finishes loading.
	 */
	private boolean loaded;
	/**
	 * Maps a raw resource id to the sample id returned by SoundPool.load; playFx reads it.
	 */
	public Map<Integer,Integer> streams=new HashMap<Integer,Integer>();
	public static int FX_PLACE_ITEM =R.raw.place_item;
	public static int FX_STEPS =R.raw.steps;
	public static int FX_REWARD =R.raw.reward;
	public static int FX_REWARD_ITEM =R.raw.reward_item;
	public static int FX_MILESTONE_ACHIEVED =R.raw.milestone_achieved;
	public static int FX_BUY =R.raw.buy;
	public static int FX_FAILURE =R.raw.failure;
	public static int FX_SUCCESS_2 =R.raw.success_battle_2;
	public static int FX_MISSILE_LAUNCH =R.raw.missile_launch;
	public static int FX_WATCH_TOWER_SHOOTING =R.raw.watchtower_shooting;
	public static int FX_BUNKER_SHOOTING =R.raw.bunker_shooting;
	public static int FX_EXPLOSION_SMALL =R.raw.explosion_small;
	public static int FX_EXPLOSION_HEAVY =R.raw.explosion_heavy;
	public static int FX_PLANE_FLY =R.raw.plane_fly;
	public static int FX_SHIP_SHOOTING =R.raw.ship_shooting;
	public static int FX_NO_HIT =R.raw.no_hit;
	public static int FX_BIG_MISSILE_HIT =R.raw.big_missile_hit;
	public static int FX_REPAIR =R.raw.repair_2;
	public static int FX_DESTRUCT =R.raw.destruct;
	
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static MediaManager mediaManager =null;

    public static final float MAIN_VOLUME = 0.3f;
    public static final float FX_VOLUME = 0.5f;
    
    /**
     * Upper bound on effects the pool plays at the same time.
     */
    private static final int MAX_STREAMS   = 30;
    /**
     * volume is the music level FadeIn and FadeOut apply before stepping it; speed is the change
     * per unit of dt.
     */
    float volume=1f,speed=0.05f;
	private MediaManager(Context context) {
		initSoundPool(context);
	};
	
	
	/**
	 * The context is used only on the first call, when the pool loads its samples; later calls
	 * return the existing instance and ignore it.
	 */
	public static MediaManager getInstance(Context context) {
        if (mediaManager== null){
        	mediaManager= new MediaManager(context);
        }
        return mediaManager;
    }
	
	/**
	 * Returns the existing instance; if none exists yet it builds one with a null context, which
	 * is passed on to every SoundPool.load call.
	 */
	public static MediaManager getInstance() {
        if (mediaManager== null){
        	mediaManager= new MediaManager(null);
        }
        return mediaManager;
    }

	/**
	 * Init sound pool
	 * @param context
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initSoundPool(Context context){
		// SoundPool.Builder and AudioAttributes need API level 21, hence the TargetApi annotation.
		SoundPool.Builder builder = new SoundPool.Builder();
		AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
		builder.setAudioAttributes(audioAttrib).setMaxStreams(MAX_STREAMS);
		soundPool = builder.build();
		// The listener fires once per sample and ignores status, so loaded becomes true as soon as
		// any one sample completes, even while others are still loading.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,int status){
				loaded= true;
			}
		});
		// Each load is asynchronous, but the returned sample id is stored immediately; every
		// sample uses priority 1.
		streams.put(FX_PLACE_ITEM,soundPool.load(context, FX_PLACE_ITEM,1));
		streams.put(FX_STEPS,soundPool.load(context, FX_STEPS,1));
		streams.put(FX_REWARD,soundPool.load(context, FX_REWARD,1));
		streams.put(FX_REWARD_ITEM,soundPool.load(context, FX_REWARD_ITEM,1));
		streams.put(FX_MILESTONE_ACHIEVED,soundPool.load(context, FX_MILESTONE_ACHIEVED,1));
		streams.put(FX_BUY,soundPool.load(context, FX_BUY,1));
		streams.put(FX_SUCCESS_2,soundPool.load(context, FX_SUCCESS_2,1));
		streams.put(FX_FAILURE,soundPool.load(context, FX_FAILURE,1));
		streams.put(FX_MISSILE_LAUNCH,soundPool.load(context, FX_MISSILE_LAUNCH,1));
		streams.put(FX_WATCH_TOWER_SHOOTING,soundPool.load(context, FX_WATCH_TOWER_SHOOTING,1));
		streams.put(FX_BUNKER_SHOOTING,soundPool.load(context, FX_BUNKER_SHOOTING,1));
		streams.put(FX_EXPLOSION_SMALL,soundPool.load(context, FX_EXPLOSION_SMALL,1));
		streams.put(FX_EXPLOSION_HEAVY,soundPool.load(context, FX_EXPLOSION_HEAVY,1));
		streams.put(FX_PLANE_FLY,soundPool.load(context, FX_PLANE_FLY,1));
		streams.put(FX_SHIP_SHOOTING,soundPool.load(context, FX_SHIP_SHOOTING,1));
		streams.put(FX_NO_HIT,soundPool.load(context, FX_NO_HIT,1));
		streams.put(FX_BIG_MISSILE_HIT,soundPool.load(context, FX_BIG_MISSILE_HIT,1));
		streams.put(FX_REPAIR,soundPool.load(context, FX_REPAIR,1));
		streams.put(FX_DESTRUCT,soundPool.load(context, FX_DESTRUCT,1));
	}
	
	/**
	 * Play music from a resource to background forever,volume left,volume right
	 */
	public void play(Context context,int trackId,float leftVolume,float rightVolume) {
		// The track played before is released, so only one track plays.
		if (mediaPlayer != null) mediaPlayer.release();
		// Creating the player from a resource also prepares it, so start can follow directly.
		mediaPlayer = MediaPlayer.create(context, trackId);
		mediaPlayer.setLooping(true); // Set looping
		mediaPlayer.setVolume(leftVolume, rightVolume);
		mediaPlayer.start();
	}
	
	/**
	 * Play music from a resource to background forever
	 */
	public void play(Context context,int trackId) {
		// The track played before is released, so only one track plays.
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(context, trackId);
		mediaPlayer.setLooping(true); // Set looping
		mediaPlayer.setVolume(MAIN_VOLUME, MAIN_VOLUME);
		mediaPlayer.start();
	}

	
	
	/**
	 * play effect sound
	 * @param context
	 * @param fxId
	 */
	public void playFx(Context context,int fxId) {
		 // Both channels use FX_VOLUME, and a call made before loaded is true plays nothing.
		 float leftVolume=FX_VOLUME,rightVolume=FX_VOLUME;
		 if(loaded){
			 
		     // After the volumes come priority 1, loop 0 (play once) and rate 1f (normal speed).
		     soundPool.play(streams.get(fxId),leftVolume,rightVolume,1,0,1f);
		 }
	}
	
	/**
	 * Stops the current track without releasing it; the next play call releases it.
	 */
	public void stop() {
		mediaPlayer.stop();
	}
	
	/**
	 * Start fading out the music
	 */
	public void FadeOut(float dt){
		// Applies the current level first, then lowers it: with volume 1, speed 0.05 and dt 2,
		// this call sets 1 and leaves 0.9 for the next call.
		mediaPlayer.setVolume(volume, volume);
		volume -= speed   * dt;
	}

	/**
	 * Start fading in the music
	 */
	public void FadeIn(float dt){
		// Same step upward; because the volume is shared, FadeIn resumes from whatever level
		// FadeOut left.
		mediaPlayer.setVolume(volume, volume);
		volume += speed * dt;
	}
}
