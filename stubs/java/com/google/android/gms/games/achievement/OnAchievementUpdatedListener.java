// Stand-in for Google Play services' OnAchievementUpdatedListener (games client, 2013), which no
// registry serves.
package com.google.android.gms.games.achievement;

public interface OnAchievementUpdatedListener {
    void onAchievementUpdated(int statusCode, String achievementId);
}
