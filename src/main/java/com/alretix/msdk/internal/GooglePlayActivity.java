/*
 * Runs one Google Play Games or Google+ operation for native callers and reports the result to
 * GooglePlusManager, passing back the context and native callback values the intent carried.
 * onCreate reads the Action and those values; the base game activity then signs in.
 * onSignInSucceeded runs performAction, while onSignInFailed starts an interactive sign-in once
 * before reporting failure. Actions either finish at once or start another screen or an
 * achievement update, whose result arrives in onActivityResult or onAchievementUpdated. Each
 * outcome goes through actionFinished, which reports and then closes the screen.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.example.games.basegameutils.GameHelper;
import com.alretix.msdk.MSDKStatus;

import java.util.Timer;
import java.util.TimerTask;

public final class GooglePlayActivity extends BaseGameActivity implements
        OnAchievementUpdatedListener {
    public static enum Action {
        NONE,
        LOGIN,
        LOGOUT,
        PUBLISH_ACTIVITY,
        UNLOCK_ACHIEVEMENT,
        INCREMENT_ACHIEVEMENT,
        VIEW_ACHIEVEMENTS,
        GET_ACHIEVEMENTS,
    }
	
	/**
	 * Delay in milliseconds before an unlocked achievement is reported.
	 */
	private static final long ACHIEVEMENT_DELAY = 3000;
	
    public static final String REQUEST_CODE_KEY = "REQUEST_CODE";
    public static final String NATIVE_CALLBACK_KEY = "NATIVE_CALLBACK";
    public static final String CONTEXT_KEY = "CONTEXT";
    
    /**
     * Request codes for the screens started from performAction, matched in onActivityResult; any
     * other code is passed to the base class.
     */
    private static final int REQUEST_CODE_SHARE = 1;
    private static final int VIEW_ACHIEVEMENTS_CODE = 2;

    private PlusClient mPlusClient;
    private GamesClient mGamesClient;
    private Action mAction;
    
    /**
     * Both stay 0 when the intent lacks them and are passed back unchanged with every result.
     */
    private long mContext;
    private long mNativeCallbackPointer;

    private boolean mStarted = false;
    /**
     * mUserSignOnRequired is set once a sign-in has failed before any interactive try;
     * mTriedUserSignOn makes the interactive sign-in start at most once, whether onResume or
     * onSignInFailed reaches it first.
     */
    private boolean mUserSignOnRequired = false;
    private boolean mTriedUserSignOn = false;

    public GooglePlayActivity() {
        // Games and Plus clients
        super(3);
        enableDebugLog(true, "GooglePlayActivity");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        Intent data = getIntent();
        if (data == null || data.getExtras() == null || !data.getExtras().containsKey(REQUEST_CODE_KEY)) {
            Logger.e("GooglePlayActivity::onCreate() - Data is null or does not contain REQUEST_CODE_KEY");
            actionFinished(MSDKStatus.INTERNAL_ERROR);
            return;
        }
        
        this.mAction = (Action) data.getSerializableExtra(REQUEST_CODE_KEY);
        if (mAction == null) {
        	Logger.e("GooglePlayActivity::onCreate() - Unable to get REQUEST_CODE_KEY as Action");
        	actionFinished(MSDKStatus.INTERNAL_ERROR);
        	return;
        }
        
        this.mContext = data.getLongExtra(CONTEXT_KEY, 0);
        this.mNativeCallbackPointer = data.getLongExtra(NATIVE_CALLBACK_KEY, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("GooglePlayActivity::onResume()");

        // If the first sign-in failure came before the activity was resumed, the interactive
        // sign-in starts here instead of in onSignInFailed.
        if (!mTriedUserSignOn && mUserSignOnRequired) {
            mTriedUserSignOn = true;
            Logger.d("GooglePlayActivity::onResume() - beginUserInitiatedSignIn");
            beginUserInitiatedSignIn();
        }
        
        mStarted = true;
    }

    @Override
    public void onSignInFailed() {
        Logger.d("GooglePlayActivity::onSignInFailed()");
        // After the interactive attempt a failure is final: the reason's activity result code
        // picks the status, any unlisted code gives GENERIC_ERROR, and the absence of a recorded
        // error is reported as a user cancel.
        if (mTriedUserSignOn) {
        	if (hasSignInError()) {
        		GameHelper.SignInFailureReason reason = getSignInError();
        		int errorCode = reason.getActivityResultCode();
        		switch(errorCode) {
    	    		case 10006:
    	    			actionFinished(MSDKStatus.NETWORK_ERROR);
    	    			break;
    	    		case 10004:
    	    			actionFinished(MSDKStatus.CONFIGURATION_ERROR);
    	    			break;
    	    		default:
    	    			actionFinished(MSDKStatus.GENERIC_ERROR);
    	    			break;
        		}
        	} else {
        		actionFinished(MSDKStatus.USER_CANCELED);
        	}
        } else {
            Logger.d("GooglePlayActivity::onSignInFailed() - User sign on required");
            mUserSignOnRequired = true;

            // mStarted only becomes true in onResume, so a failure before that defers the
            // interactive sign-in to onResume.
            if (!mTriedUserSignOn && mStarted) {
                mTriedUserSignOn = true;
                Logger.d("GooglePlayActivity::onSignInFailed() - beginUserInitiatedSignIn");
                beginUserInitiatedSignIn();
            }
        }
    }

    @Override
    public void onSignInSucceeded() {
        Logger.d("GooglePlayActivity::onSignInSucceeded()");

        mPlusClient = getPlusClient();
        mGamesClient = getGamesClient();
        // A missing client or a false return from performAction ends the screen with
        // INTERNAL_ERROR.
        if (mPlusClient == null || mGamesClient == null || !performAction()) {
            actionFinished(MSDKStatus.INTERNAL_ERROR);
        }
    }

    /*
     * Returns false if action was not recognized
     * Returns true if the screen will close on its own
     */
    private boolean performAction() {
        boolean retVal = false;
        Logger.d("GooglePlayActivity::performAction() - " + mAction.toString());

        // Returning false here makes onSignInSucceeded report INTERNAL_ERROR.
        if (!this.isSignedIn()) {
            Logger.e("GooglePlayActivity::performAction() - User is not signed in to GamesClient or PlusClient.");
            return false;
        }
        
        Intent intent = getIntent();
        Bundle extraParams = null;
        
		if (intent != null) {
			extraParams = intent.getBundleExtra("extraParams");
		}
        
        // Actions with no branch, such as NONE, INCREMENT_ACHIEVEMENT and GET_ACHIEVEMENTS, log
        // and return false; LOGIN stores the current Google+ person in GooglePlusManager before
        // reporting.
        switch (this.mAction) {
            case LOGIN:
            	GooglePlusManager.getInstance().setUserPerson(mPlusClient.getCurrentPerson());
            	actionFinished(MSDKStatus.SUCCESS);
            	retVal = true;
                break;
            case LOGOUT:
                signOut();
                actionFinished(MSDKStatus.SUCCESS);
                retVal = true;
                break;
            case PUBLISH_ACTIVITY:
                // The share text and link are fixed here and extraParams is not read; the result
                // arrives in onActivityResult under REQUEST_CODE_SHARE.
                Intent shareIntent = new PlusShare.Builder(this)
            		.setType("text/plain")
            		.setText("Welcome to the Google+ platform.")
            		.setContentUrl(Uri.parse("https://developers.google.com/+/"))
            		.getIntent();
                
                // Build intent and launch
                startActivityForResult(shareIntent, GooglePlayActivity.REQUEST_CODE_SHARE);
                retVal = true;
                break;
            case UNLOCK_ACHIEVEMENT:
            	if (extraParams != null && extraParams.containsKey("achievementId")) {
            		String achievementId = extraParams.getString("achievementId");
                    // The outcome arrives in onAchievementUpdated because this activity is the
                    // listener; a missing id still returns true after reporting INTERNAL_ERROR, so
                    // no second result is sent.
                    mGamesClient.unlockAchievementImmediate(this, achievementId);
                    retVal = true;
            	} else {
            		actionFinished(MSDKStatus.INTERNAL_ERROR);
            		retVal = true;
            	}
            	break;
            case VIEW_ACHIEVEMENTS:
            	Intent achievementsIntent = mGamesClient.getAchievementsIntent();
            	startActivityForResult(achievementsIntent, GooglePlayActivity.VIEW_ACHIEVEMENTS_CODE);
            	retVal = true;
            	break;
            default:
                Logger.e("Unhandled action: " + this.mAction.toString());
                break;
        }
        

        return retVal;
    }
    
    private void actionFinished(MSDKStatus status) {
    	this.actionFinished(status, null);
    }
    
    /*
     * Reports the result and extra data to GooglePlusManager, then closes the activity
     */
    private void actionFinished(MSDKStatus status, Object data) {
    	Logger.d("GooglePlayActivity::actionFinished()");
    	GooglePlusManager.getInstance().googlePlayActivityResult(status, this.mContext, this.mNativeCallbackPointer, data);
    	finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Logger.d("GooglePlayActivity::onActivityResult: request:" + requestCode + ", result:"
                + responseCode + ", data:" + intent);
        
        switch (requestCode) {
	        case REQUEST_CODE_SHARE:
	            this.actionFinished((responseCode == Activity.RESULT_OK) ? MSDKStatus.SUCCESS : MSDKStatus.GENERIC_ERROR);
	            break;
	        case VIEW_ACHIEVEMENTS_CODE:
	        	// Activity.RESULT_OK (-1) and RESULT_CANCELED (0) both count as SUCCESS, so
	        	// closing the achievements screen normally succeeds; any positive result code
	        	// gives GENERIC_ERROR.
	        	this.actionFinished((responseCode < 1) ? MSDKStatus.SUCCESS : MSDKStatus.GENERIC_ERROR);
	        	break;
	        default:
	        	super.onActivityResult(requestCode, responseCode, intent);
	        	break;
        }
    }

   	@Override
	public void onAchievementUpdated(int statusCode, final String achievementId) {
		// Each status maps to one MSDKStatus and ends the screen; only the unlocked path passes
		// the achievement id back to the caller.
		switch (statusCode) {
			// Achievement unlocked - wait before finishing with success
			case GamesClient.STATUS_OK:
			case 3003:
				// A new Timer is created per callback, and actionFinished runs on the timer's
				// thread after ACHIEVEMENT_DELAY rather than on the UI thread; the timer then ends.
				final Timer timer = new Timer();
				timer.schedule(
					new TimerTask() {
	            		@Override
	            		public void run() {
	            			actionFinished(MSDKStatus.SUCCESS, achievementId);
	            			timer.cancel();
	            		}
	            	},
	            	ACHIEVEMENT_DELAY	
				);
				break;
			// Achievement progress was updated successfully
			case 5:
				actionFinished(MSDKStatus.PARTIAL_SUCCESS);
				break;
			// Not connected to a network
			case 3:
			case 4:
				actionFinished(MSDKStatus.NETWORK_ERROR);
				break;
			// Failed to log in
			case 7:
				actionFinished(MSDKStatus.NOT_AUTHORIZED);
				break;
			case GamesClient.STATUS_ACHIEVEMENT_UNKNOWN:
			case 3002:
				actionFinished(MSDKStatus.INVALID_ARGUMENT);
				break;
			default:
				Logger.e("Achievement update failed from error " + statusCode);
				actionFinished(MSDKStatus.GENERIC_ERROR);
				break;
			}
			
	}
}
