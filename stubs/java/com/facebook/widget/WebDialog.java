// Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog), which no registry
// serves. The requests dialog sends the request to the recipients named in its params' "to"
// through the stand-in graph; with none named, it is closed without sending.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Graph;
import com.facebook.Session;

import org.json.JSONException;

public class WebDialog extends Dialog {
    private final Bundle parameters;
    private final OnCompleteListener listener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                try {
                    Bundle values = Graph.get().sendRequest(parameters);
                    listener.onComplete(values, values == null ? new FacebookOperationCanceledException("User canceled the request") : null);
                } catch (JSONException e) {
                    listener.onComplete(null, new FacebookException(e.getMessage()));
                }
            }
        });
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored, whereas the SDK's builder takes the app id and access token from
         * it.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }
}
