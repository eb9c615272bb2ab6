// Stand-in for the Facebook Android SDK 3.x (com.facebook.SharedPreferencesTokenCachingStrategy),
// which no registry serves: keeps a session's token and permissions in the app's preferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreferencesTokenCachingStrategy {
    private final SharedPreferences cache;

    public SharedPreferencesTokenCachingStrategy(Context context) {
        cache = context.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", Context.MODE_PRIVATE);
    }

    String loadToken() {
        return cache.getString("token", null);
    }

    List<String> loadPermissions() {
        String permissions = cache.getString("permissions", "");
        return new ArrayList<String>(permissions.isEmpty() ? new ArrayList<String>() : Arrays.asList(permissions.split(",")));
    }

    void save(String token, List<String> permissions) {
        cache.edit().putString("token", token).putString("permissions", TextUtils.join(",", permissions)).commit();
    }

    void clear() {
        cache.edit().clear().commit();
    }
}
