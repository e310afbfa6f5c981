/*
 * Plays notification sounds through one process-wide SoundPool, keyed by the SOUND_* constants.
 * The singleton's constructor creates the pool and loads each raw resource on a background thread,
 * storing SoundPool's sample IDs in a map; until that map exists both play methods do nothing.
 * playImmediately stops the last stream it started, while play spaces sounds out with a shared
 * busy flag and blocks its caller. Nothing plays while TortavanApplication.isUsingPhone() is true.
 */
package com.tortavan.etaoke.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundManager {
    private static SoundManager sInstance;
    private Context mContext;
    /**
     * Keys into soundPoolMap; a value with no entry there is ignored by both play methods.
     */
    public static final int SOUND_TAKEOUT = 1;
    public static final int SOUND_SETS = 2;
    public static final int SOUND_INSIDE_NEW = 3;
    public static final int SOUND_SIDE_DISH = 4;
    public static final int SOUND_SERVICE_SERVICE = 5;
    public static final int SOUND_SERVICE_URGE = 6;
    public static final int SOUND_SERVICE_PAY = 7;
    public static final int SOUND_SHUTTER = 8;
    public static final int SOUND_MESSAGE = 9;

    private SoundManager(Context context) {
        this.mContext = context;
        if (soundPool == null) {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);

            if (soundPoolMap == null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 初始化，将各个声音加载到内存中
                        soundPoolMap = new HashMap<Integer, Integer>();
                        soundPoolMap.put(SOUND_INSIDE_NEW, soundPool.load(mContext, R.raw.insidesound, 1));
                        soundPoolMap.put(SOUND_SERVICE_PAY, soundPool.load(mContext, R.raw.paybillsound, 1));
                        soundPoolMap.put(SOUND_SERVICE_URGE, soundPool.load(mContext, R.raw.remindersound, 1));
                        soundPoolMap.put(SOUND_SERVICE_SERVICE, soundPool.load(mContext, R.raw.servicesound, 1));
                        soundPoolMap.put(SOUND_SETS, soundPool.load(mContext, R.raw.setssound, 1));
                        soundPoolMap.put(SOUND_SIDE_DISH, soundPool.load(mContext, R.raw.sidedishsound, 1));
                        soundPoolMap.put(SOUND_TAKEOUT, soundPool.load(mContext, R.raw.takeoutsound, 1));
                        soundPoolMap.put(SOUND_SHUTTER, soundPool.load(mContext, R.raw.shutter, 1));
                        soundPoolMap.put(SOUND_MESSAGE, soundPool.load(mContext, R.raw.newmessage, 1));
                    }
                }).start();
            }
        }

    }

    /**
     * Only the context from the first call is kept and used for loading; later contexts are
     * ignored.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SoundManager(context);
        }
        return sInstance;
    }

    private static SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    private AtomicBoolean isPlaying = new AtomicBoolean(false);

    /**
     * Stream ID from the last playImmediately call; 0 means none has been started yet.
     */
    private int playingstreamID = 0;
    /*** 立即播放，先停止正在播放的声音 ***/
    public synchronized void playImmediately(int soundID) {
        // Stopping comes before the phone check, so a request during a call still silences the
        // earlier sound.
        if (playingstreamID != 0) {
            soundPool.stop(playingstreamID);
        }

        if (TortavanApplication.isUsingPhone()) {
            return;
        }

        if (soundPoolMap != null && soundPoolMap.get(soundID) != null) {
            // Full volume on both channels, priority 0, no loop, normal rate; the returned ID is
            // kept for the next stop.
            playingstreamID = soundPool.play(soundPoolMap.get(soundID), 1, 1, 0, 0, 1);
        }
    }
    
    /*** 设一个flag，如果正在播放，则等1秒后再进行播放 ***/
    public void play(int soundID) {

        if (TortavanApplication.isUsingPhone()) {
            return;
        }

        if (soundPoolMap == null || soundPoolMap.get(soundID) == null) {
            return;
        }

        // Example: thread A sets the flag, plays and sleeps 2 s; thread B arrives, sleeps 1 s,
        // clears the flag and retries, finds it clear, and starts its sound about 1 s after A's.
        if (isPlaying.get()) {
            try {
                Thread.sleep(1000);
                isPlaying.set(false);
            } catch (InterruptedException e) {
                LogUtils.e(e);
            }
            play(soundID);
        } else {
            isPlaying.set(true);
            soundPool.play(soundPoolMap.get(soundID), 1, 1, 0, 0, 1);
            // Holds the flag, and the calling thread, for 2 s; the flag is cleared even if the
            // sleep is interrupted.
            try {
                Thread.sleep(2000);
                isPlaying.set(false);
            } catch (InterruptedException e) {
                isPlaying.set(false);
                LogUtils.e(e);
            }
        }
    }
}
