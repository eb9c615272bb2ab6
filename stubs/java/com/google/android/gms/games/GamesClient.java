// Stand-in for Google Play services' GamesClient (2013), which no registry serves. The game's
// achievements are the ids the run's data file lists (see BaseGameActivity).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;

import java.util.Set;

public final class GamesClient {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    private final Set<String> achievements;

    public GamesClient(Set<String> achievements) {
        this.achievements = achievements;
    }

    public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String id) {
        listener.onAchievementUpdated(achievements.contains(id) ? STATUS_OK : STATUS_ACHIEVEMENT_UNKNOWN, id);
    }

    /** The games app's achievements screen. */
    public Intent getAchievementsIntent() {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
