/*
 * Checks TimeTrackData: a response with no request pending records nothing, and each request
 * followed by responses yields one single-entry map from network name to elapsed milliseconds as a
 * string.
 */
package com.rentavik.lib.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeTrackDataTest {
    @Test
    public void recordsOncePerRequestNewSessionClearsAndCloneKeepsItsOwnCopy() throws Exception {
        TimeTrackData data = new TimeTrackData();
        // A response before any request adds no record.
        data.gotResponseFromNetwork();
        data.requestSentToNetwork("networkA");
        Thread.sleep(20);
        data.gotResponseFromNetwork();
        // A second response for the same request adds nothing, so networkA gets one record.
        data.gotResponseFromNetwork();
        data.requestSentToNetwork("networkB");
        data.gotResponseFromNetwork();
        // The records are copied into a new list, so the expected values stay fixed when
        // newSession clears the data.
        List<Map<String, String>> records = new ArrayList<Map<String, String>>(data.getTimeTrackList());
        assertEquals(2, records.size());
        assertEquals(1, records.get(0).size());
        // At least 20 because of the 20 ms sleep between request and response.
        assertTrue(Long.parseLong(records.get(0).get("networkA")) >= 20);
        assertEquals(1, records.get(1).size());
        assertTrue(Long.parseLong(records.get(1).get("networkB")) >= 0);

        // The clone is taken before newSession and still holds both records after the original is
        // cleared.
        TimeTrackData copy = data.clone();
        data.newSession();
        assertTrue(data.getTimeTrackList().isEmpty());
        assertEquals(records, copy.getTimeTrackList());
    }
}
