// Stand-in for the Facebook Android SDK 3.x (com.facebook.RequestBatch), which no registry serves.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RequestBatch {
    private final List<Request> requests;
    private final List<Callback> callbacks = new ArrayList<Callback>();

    public interface Callback {
        void onBatchCompleted(RequestBatch batch);
    }

    public RequestBatch(Collection<Request> requests) {
        this.requests = new ArrayList<Request>(requests);
    }

    public void setTimeout(int timeoutInMilliseconds) {
        // The stand-in graph answers at once, so there is nothing to time out.
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public int size() {
        return requests.size();
    }

    public RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    List<Request> getRequests() {
        return requests;
    }

    void completed() {
        for (Callback callback : callbacks) {
            callback.onBatchCompleted(this);
        }
    }
}
