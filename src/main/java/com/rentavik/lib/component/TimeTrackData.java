package com.rentavik.lib.component;

import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data for tracking time from request to response from advertising network
 */
public class TimeTrackData implements Cloneable {
	/**
	 * Tag and shared logger used when cloning fails.
	 */
	protected final static String TAG = "TimeTrackData";
	protected final static LoggerExt LOG = LoggerExt.getInstance();
	
	private long mTimeStartAttempt;
    private String mNetwork;
    private List<Map<String, String>> mTimeTrackList = new ArrayList<Map<String, String>>();
    
    /**
     * Request sent to advertising network.
     * Remember start time and netwok
     * 
     * @param network 
     */
    public void requestSentToNetwork(String network) {
    	mTimeStartAttempt = System.currentTimeMillis();
    	mNetwork = network;
    }
    
    /**
     * Response from advertising network received
     * Add time delta and network to internal list
     */
    public void gotResponseFromNetwork() {
    	// Zero means no request is pending. A response with no request before it, or a second
    	// response to the same request, records nothing.
    	if (mTimeStartAttempt != 0) {
    		Long deltaMillis = System.currentTimeMillis() - mTimeStartAttempt;
    		mTimeTrackList.add(createRecord(mNetwork, deltaMillis.toString()));
    		// Reset so that each request yields at most one record.
    		mTimeStartAttempt = 0;
    	}
    }
    
    /**
     * New application session started.
     * Clear list of times from previous session
     */
    public void newSession() {
    	mTimeTrackList.clear();    	
    }

    private static Map<String, String> createRecord(String key, String value) {
        Map<String, String> record = new HashMap<String, String>();
        // Each record has one entry, the network mapped to elapsed milliseconds as text. For
        // example, a request at 1000 and a response at 1250 give {network: "250"}.
        record.put(key, value);
        return record;
    }
    
    /** @return the timeTrackList */
    public List<Map<String, String>> getTimeTrackList() {
        return mTimeTrackList;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public TimeTrackData clone() {
    	TimeTrackData clone = null;
    	try {
	    	clone = (TimeTrackData)super.clone();
	    	// The list is copied so adds and clears on the clone leave this instance alone. The
	    	// record maps inside are still shared.
	    	clone.mTimeTrackList = (List<Map<String, String>>) ((ArrayList<Map<String, String>>)mTimeTrackList).clone();
    	} catch (CloneNotSupportedException e) {
    		LOG.logThrowable(TAG, e);
    		clone = null;
    	}
    	
    	return clone;
    }
}
