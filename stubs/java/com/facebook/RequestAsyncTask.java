// Stand-in for the Facebook Android SDK 3.x (com.facebook.RequestAsyncTask), which no registry
// serves. The requests run, and their callbacks are called, on the main thread's next turn.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class RequestAsyncTask {
    private final List<Request> requests;
    private final RequestBatch batch;

    public RequestAsyncTask(Request... requests) {
        this.requests = Arrays.asList(requests);
        this.batch = null;
    }

    RequestAsyncTask(RequestBatch batch) {
        this.requests = batch.getRequests();
        this.batch = batch;
    }

    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.run();
                }
                if (batch != null) {
                    batch.completed();
                }
            }
        });
        return this;
    }
}
