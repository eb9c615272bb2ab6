// Stand-in for Google Play services' PlusShare (2013), which no registry serves. It keeps only
// the Builder calls of GooglePlayActivity's PUBLISH_ACTIVITY branch, so that branch compiles;
// nothing starts that branch (GooglePlusManager.publishActivity answers NOT_IMPLEMENTED), so
// the Builder builds no share intent and getIntent gives null.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    public static final class Builder {
        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            return this;
        }

        public Builder setText(CharSequence text) {
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            return this;
        }

        public Intent getIntent() {
            return null;
        }
    }
}
