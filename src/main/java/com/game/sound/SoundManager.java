/*
 * Registers eleven sounds in a table keyed by their decimal id: ids 0–3 are music and ids 4–10 are
 * effects. play looks up the id. Music is played through a new MediaPlayer that replaces any
 * previous one, while effects go through the shared SoundPool. stop, pause and resume act only on
 * the current music player, and do nothing when there is none.
 */
package com.game.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.mr.buniao.ps.BuNiaoPS;

import java.util.Hashtable;

public final class SoundManager
{
    MediaPlayer musicPlayer;
    
    public int currentMusicId = -1;
    
    public boolean enabled = true;
    
    public boolean effectsEnabled = true;
    
    /**
     * Read only when a track starts, so a change affects the next play call rather than the
     * current track.
     */
    public boolean loop = true;
    
    public int playingSoundId = -1;
    
    Hashtable soundEntries = new Hashtable();
    
    /**
     * Up to 10 streams at once. Field initializers run before the constructor body, so the pool
     * exists when the SoundInfo constructors load effects into it.
     */
    SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
    
    public SoundManager()
    {
        // Each entry is stored under String.valueOf(id), which is the same key that play builds
        // from its argument.
        SoundInfo bgm1Info = new SoundInfo(this, this, 0, (byte)0, "Sound/menu.mp3");
        soundEntries.put(bgm1Info.key, bgm1Info);
        SoundInfo bgm2Info = new SoundInfo(this, this, 1, (byte)0, "Sound/bg1.mp3");
        soundEntries.put(bgm2Info.key, bgm2Info);
        SoundInfo bgm3Info = new SoundInfo(this, this, 2, (byte)0, "Sound/bg2.mp3");
        soundEntries.put(bgm3Info.key, bgm3Info);
        SoundInfo bgm4Info = new SoundInfo(this, this, 3, (byte)0, "Sound/bg3.mp3");
        soundEntries.put(bgm4Info.key, bgm4Info);
        SoundInfo bomb = new SoundInfo(this, this, 4, (byte)1, "Sound/bomb.mp3");
        soundEntries.put(bomb.key, bomb);
        SoundInfo getitem = new SoundInfo(this, this, 5, (byte)1, "Sound/get.mp3");
        soundEntries.put(getitem.key, getitem);
        SoundInfo useTool = new SoundInfo(this, this, 6, (byte)1, "Sound/useTool.mp3");
        soundEntries.put(useTool.key, useTool);
        SoundInfo bigbird = new SoundInfo(this, this, 7, (byte)1, "Sound/bigBird.mp3");
        soundEntries.put(bigbird.key, bigbird);
        SoundInfo midBird = new SoundInfo(this, this, 8, (byte)1, "Sound/midBird.mp3");
        soundEntries.put(midBird.key, midBird);
        SoundInfo smallBirdSound = new SoundInfo(this, this, 9, (byte)1, "Sound/smallBird.mp3");
        soundEntries.put(smallBirdSound.key, smallBirdSound);
        SoundInfo damage = new SoundInfo(this, this, 10, (byte)1, "Sound/wuya.mp3");
        soundEntries.put(damage.key, damage);
    }
    
    public final void stop()
    {
        if (musicPlayer != null)
        {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }
    
    /**
     * An unknown id, or a known effect while effects are disabled, does nothing.
     */
    public final void play(int ID)
    {
        String s = String.valueOf(ID);
        if (soundEntries.containsKey(s))
        {
            SoundInfo info = (SoundInfo)soundEntries.get(s);
            
            if (info != null)
                if (info.kind == 0)
                {
                    // The requested track is recorded even when music is disabled.
                    playingSoundId = ID;
                    
                    if (enabled)
                    {
                        // The previous player is released first, so at most one track plays.
                        stop();
                        
                        musicPlayer = new MediaPlayer();
                        playingSoundId = info.soundId;
                        
                        try
                        {
                            AssetFileDescriptor fd = BuNiaoPS.activity.getResources().getAssets().openFd(info.path);
                            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            musicPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            fd.close();
                            // prepare is synchronous and blocks until the file is ready to start.
                            musicPlayer.prepare();
                            musicPlayer.setLooping(loop);
                            musicPlayer.start();
                        }
                        catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }
                    }
                }
                else if (effectsEnabled)
                {
                    // Full left and right volume, priority 0, no repeat (loop count 0), normal
                    // rate.
                    soundPool.play(info.handle, 1.0F, 1.0F, 0, 0, 1.0F);
                }
        }
    }
    
    public final void pause()
    {
        if (musicPlayer != null)
            musicPlayer.pause();
    }
    
    public final void resume()
    {
        // start on a paused MediaPlayer continues from where it paused.
        if (musicPlayer != null)
            musicPlayer.start();
    }
}
