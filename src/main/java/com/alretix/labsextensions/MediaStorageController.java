/*
 * Keeps one shared watcher of external storage: creating it registers a receiver for mount and
 * removal broadcasts on the AIR context's activity and sends a first event at once. Every such
 * broadcast is relayed as a status event with an empty level, so listeners then query
 * checkMediaAvailablity or getExternalFilesDirectory for details. dispose unregisters the receiver
 * and clears the instance, and may run only once per instance, since unregistering a receiver
 * twice throws IllegalArgumentException.
 */
package com.alretix.labsextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.adobe.fre.FREContext;

import java.io.File;

public class MediaStorageController {
    public static final String STATUS_EVENT = "MediaStatusEvent.StatusReceived";

    private static final String TAG = "MediaStorageController";
    private static MediaStorageController instance = null;
    BroadcastReceiver mExternalStorageReceiver;

    public FREContext mContext;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    /**
     * The context is used only on first creation; later calls return the stored instance.
     */
    public static MediaStorageController getInstance(FREContext context){
        if (instance == null)
            instance = new MediaStorageController(context);

        return instance;
    }
    protected MediaStorageController(FREContext context){
        mContext = context;
        //Start watching the external media
        this.startWatchingExternalStorage();
    }

    public void dispose(){
        this.stopWatchingExternalStorage();
        instance = null;
    }
    /**
     * Uses the app's external files folder only when storage is mounted read-write; a read-only or
     * absent card falls back to internal storage.
     */
    public String getExternalFilesDirectory(){
        File filePath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mContext.getActivity().getExternalFilesDir(null) : mContext.getActivity().getFilesDir();
        return filePath.getAbsolutePath();
    }

    private void updateExternalStorageState(){
        mContext.dispatchStatusEventAsync(STATUS_EVENT, "");
    }

    /**
     * Returns writability only: read-only media sets the available flag but returns false.
     */
    public Boolean checkMediaAvailablity(){
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
            mExternalStorageAvailable = false;
        }

        return mExternalStorageWriteable;

    }

    public void startWatchingExternalStorage(){
        mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MediaStorageController.this.updateExternalStorageState();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI, and a filter without a matching data scheme would not
        // receive them.
        filter.addDataScheme("file");
        mContext.getActivity().registerReceiver(mExternalStorageReceiver, filter);
        this.updateExternalStorageState();
    }


    public void stopWatchingExternalStorage(){
        mContext.getActivity().unregisterReceiver(mExternalStorageReceiver);
    }
}
