/*
 * Keeps one shared controller around the system AudioManager, taken from the AIR context's
 * activity, to request and give up music-stream audio focus. Both calls use the same listener,
 * which only logs focus changes. Giving up focus also clears the shared instance, so the next
 * getInstance call builds a new controller from the context it is given.
 */
package com.alretix.labsextensions;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.adobe.fre.FREContext;

public class AudioController {
    private static final String TAG = "AudioController";
    public static final String AUDIO_EVENT = "AudioManager.OnAudioFocusChange";
    private static AudioController instance = null;
    private AudioManager mAudioManager;
    public FREContext mContext;

    AudioBroadcastReceiverExt mAudioBroadcastReceiver;

    /**
     * The context is used only when no instance exists; later calls ignore it and return the
     * stored controller.
     */
    public static AudioController getInstance(FREContext context){
        if (instance == null)
            instance = new AudioController(context);

        return instance;
    }
    protected AudioController(FREContext context){
        mContext = context;
        mAudioManager = (AudioManager)context.getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only clears the static reference; no audio focus is given up here.
     */
    public void dispose(){
        instance = null;
    }

    public void abandonAudioFocus(){
        Log.d(TAG, "adandonAudioFocus called...");
        // Passes the same listener object used in requestAudioFocus, which is how AudioManager
        // matches this release to the earlier request.
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        //Dispose of audio controller...
        dispose();
    }

    public boolean isMusicPlaying(){
        return mAudioManager.isMusicActive();
    }

    /**
     * Returns the raw AudioManager result code; callers compare it with
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    public int requestAudioFocus() {
        Log.d(TAG, "requestAudioFocus called...");

        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN); 
                
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        	Log.d(TAG, "Audio focus granted! result = " + result);
        }else{
        	Log.d(TAG, "Audio Focus was not granted. result = " + result);
        }
        
        return result;
    
    }

    public AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange called...");
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e(TAG,"AudioFocus: received AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG,"AudioFocus: received AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A duckable transient loss falls through and is logged the same as a plain
                // transient loss.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG,"AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                default:
                    Log.e(TAG, "Unknown audio focus change code");
            }
        }
    };


}
