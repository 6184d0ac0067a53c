/*
 * Holds one registered sound: its id, its kind, its asset path, and its id as a string key. For an
 * effect, the constructor opens the asset and loads it into the second manager's SoundPool. It
 * keeps the returned handle for playback.
 */
package com.game.sound;

import android.content.res.AssetFileDescriptor;

import com.mr.buniao.ps.BuNiaoPS;

public final class SoundInfo
{
    final SoundManager owner;
    
    public byte kind;
    
    public int handle;
    
    public int soundId;
    
    public String path;
    
    public String key;
    
    public SoundInfo(SoundManager manager, SoundManager soundManager, int ID, byte type, String res)
    {
        // The owner comes from the first argument, and the pool comes from the second.
        owner = manager;
        soundId = ID;
        kind = type;
        path = res;
        key = String.valueOf(soundId);
        
        // Music (kind 0) is streamed by a MediaPlayer, effects are preloaded into the pool
        if (kind == 0)
            handle = -1;
        else
        {
            try
            {
                AssetFileDescriptor fd = BuNiaoPS.activity.getAssets().openFd(path);
                handle = soundManager.soundPool.load(fd, 1);
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
    }
}
