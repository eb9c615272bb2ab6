/*
 * Times two request/response pairs on a TimeTrackData, prints its records, then prints the list
 * after newSession next to the list of a clone taken just before it.
 */
package com.alretix.host;

import com.rentavik.lib.component.TimeTrackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's TimeTrackData example: times two ad requests, clones the data, starts a new session. */
@RunWith(RobolectricTestRunner.class)
public class TimeTrackDataExample {
    @Test
    public void example() throws Exception {
        TimeTrackData data = new TimeTrackData();
        data.requestSentToNetwork("networkA");
        // The sleeps put about 120 ms and 40 ms between each request and its response.
        Thread.sleep(120);
        data.gotResponseFromNetwork();
        data.requestSentToNetwork("networkB");
        Thread.sleep(40);
        data.gotResponseFromNetwork();
        System.out.println("records: " + data.getTimeTrackList());
        // The clone is taken before newSession so the two printed lists can be compared.
        TimeTrackData copy = data.clone();
        data.newSession();
        System.out.println("after newSession: " + data.getTimeTrackList());
        System.out.println("clone keeps: " + copy.getTimeTrackList());
    }
}
