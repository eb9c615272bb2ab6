// Stand-in for the GameHelper of Google's BaseGameUtils sample library, which no registry serves.
// Only its sign-in failure reason is used; BaseGameActivity does the sign-in.
package com.google.example.games.basegameutils;

public class GameHelper {
    public static class SignInFailureReason {
        private final int activityResultCode;

        public SignInFailureReason(int activityResultCode) {
            this.activityResultCode = activityResultCode;
        }

        public int getActivityResultCode() {
            return activityResultCode;
        }
    }
}
