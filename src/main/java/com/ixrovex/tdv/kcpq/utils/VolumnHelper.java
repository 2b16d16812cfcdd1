/*
 * Reads the music stream's current and maximum volume from the system AudioManager and gives their
 * ratio as a float.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumnHelper {

    public static int getCurrentMusicVolumn(Context context){
        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
    }

    public static int getMaxMusicVolumn(Context context){
        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audio
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return maxVolume;
    }

    public static float getVolumnRate(Context context){
        // Both values are cast to float before dividing, so a current volume of 7 with a maximum
        // of 15 gives about 0.467 instead of the integer result 0.
        return (float)getCurrentMusicVolumn(context)/(float)getMaxMusicVolumn(context);
    }
}
