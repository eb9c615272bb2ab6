// Stand-in for the Facebook Android SDK 3.x (com.facebook.SessionDefaultAudience), which no registry serves.
package com.facebook;

public enum SessionDefaultAudience {
    EVERYONE,
}
