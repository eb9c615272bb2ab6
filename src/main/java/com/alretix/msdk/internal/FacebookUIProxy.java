/*
 * Runs as a short-lived screen that carries out one Facebook SDK operation named by the Action in
 * the launching intent, reports the outcome to FacebookManager, then closes. onResume runs the
 * work once. It first checks the launch link for incoming request ids, then performAction
 * dispatches to login, publish-permission or invite-dialog code. These paths end in
 * finishWithParams, called directly or from a Session callback, a dialog listener or
 * onActivityResult, which hands status and bundle to FacebookManager.facebookUIProxyResult and
 * then finishes. Login and permission flows need the active Session, and the screens they start
 * must return through onActivityResult so the Session can complete.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.alretix.msdk.MSDKStatus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers put an Action under REQUEST_CODE_KEY and an optional bundle under "extraParams"; the
 * outcome goes to FacebookManager rather than through setResult.
 */
public class FacebookUIProxy extends Activity {

	/**
	 * NONE has no case in performAction, so a launch with it ends in INTERNAL_ERROR unless the
	 * link carries request ids.
	 */
	public enum Action {
		NONE,
		LOGIN,
		OPEN_SESSION_PUBLISH_PERMISSIONS,
		REQUEST_PUBLISH_PERMISSION,
		SEND_REQUEST,
	}

	/**
	 * Request codes given to the Session so onActivityResult can tell a login return from a
	 * permission return; only the permission code finishes the screen there.
	 */
	private static final int LOGIN_REQUEST_CODE = 1;
	private static final int REQUEST_PERMISSION_CODE = 2;
	public static final String REQUEST_CODE_KEY = "REQUEST_CODE";

	/**
	 * Set on the first onResume so the action runs once; later resumes, such as coming back from
	 * the login or permission screen, do not start it again.
	 */
	private boolean mStarted = false;

	/**
	 * Returns true when the launching URI carries a request_ids query parameter. Only the first id
	 * is used: "?request_ids=111,222" handles 111 and ignores 222.
	 */
	private boolean checkAndHandleIncomingRequest() {
		Intent appLinkingIntent = getIntent();
		Uri appLinkData = appLinkingIntent.getData();
		if (appLinkData != null) {
			String queryRequests = appLinkData.getQueryParameter("request_ids");
			if (queryRequests != null) {
				String requestIds[] = queryRequests.split(",");
				final String requestId = requestIds[0];
				Logger.i("Request id: " + requestId);

				// Fetches the request object by id with the active session; the callback runs when
				// the batch completes, after this method has already returned true.
				Request fetchRequest = new Request(
						Session.getActiveSession(),
						requestId,
						null,
						HttpMethod.GET,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								GraphObject go = response.getGraphObject();
								FacebookRequestError error = response.getError();
								if (go != null) {                        
									String gameData = (String) go.getProperty("data");
									if (gameData != null) {
										JSONObject jsonData;
										try {
											// If "data" is not valid JSON the JSONException branch
											// logs and the delete below is skipped.
											jsonData = new JSONObject(gameData);

											String currentUserId = FacebookManager.getInstance().getCurrentUserID();
											if (currentUserId != "") {
												// The delete targets "<requestId>_<userId>", e.g.
												// request 111 and user 42 give "111_42", so only
												// this user's copy of the request is removed.
												String requestHeader = requestId + "_" + currentUserId;
												Request deleteRequest = new Request(
														Session.getActiveSession(), 
														requestHeader, 
														null, 
														HttpMethod.DELETE, 
														new Request.Callback() {
															@Override
															public void onCompleted(Response response) {
																GraphObject go = response.getGraphObject();
																FacebookRequestError error = response.getError();

																if (go == null || error != null) {
																	Logger.e("checkAndHandleIncomingRequest - Could not delete request");
																} else {
																	Logger.d("checkAndHandleIncomingRequest - successfuly deleted the Facebook request object for this user");
																}
															}
														});
												Request.executeBatchAsync(deleteRequest);
											}
										} catch (JSONException e) {
											Logger.e("checkAndHandleIncomingRequest - JSON Error in retrieving Facebook request object game data");
										}
									}
								} else if (error != null) {
									Logger.e("checkAndHandleIncomingRequest - Error retrieving Facebook request object game data");
								}
							}});
				Request.executeBatchAsync(fetchRequest);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an app activation event with the Facebook app events logger on each resume.
		AppEventsLogger.activateApp(this);

		if (!mStarted) {
			mStarted = true;
			// The incoming-request fetch starts even when an action is also named, so both can run
			// in the same launch.
			boolean hasIncomingRequest = checkAndHandleIncomingRequest();
			// performAction returning false means the intent named no known action. A link with
			// request ids names none and just closes the screen; any other launch reports
			// INTERNAL_ERROR so the caller still gets a result.
			if (!performAction()) {
				if (hasIncomingRequest) {
					finish();
				} else {
					finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("FacebookUIProxy::onCreate()");

		try {
			// Computes a SHA digest of each signing certificate and logs it in Base64 at debug
			// level; any exception is swallowed so this never stops the action run in onResume.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Logger.d("KEYHASH for " + getPackageName() + ": " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (Exception e) { }
	}

	/*
	 * Returns false if action was not recognized
	 * Returns true if the screen will close on its own
	 */
	private boolean performAction() {
		// Becomes true only after a case ran; each handled case finishes the screen later through
		// a callback or finishWithParams.
		boolean retVal = false;

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(FacebookUIProxy.REQUEST_CODE_KEY)) {
			Action action = (Action) intent.getSerializableExtra(FacebookUIProxy.REQUEST_CODE_KEY);
			if (action == null) {
				return false;
			}

			switch (action) {
			case LOGIN:
				openSession(intent.getBundleExtra("extraParams"));
				break;
			case OPEN_SESSION_PUBLISH_PERMISSIONS: {
				Bundle params = intent.getBundleExtra("extraParams");
				Session session = Session.getActiveSession();
				// Without params or an active session the error is reported here, but the case
				// still returns true, so onResume does not report a second result.
				if (params == null || session == null) {
					finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
				} else {
					// Only permissions the session lacks are requested: asking for
					// [publish_actions, publish_stream] when the session has publish_actions
					// requests just [publish_stream]; a missing array gives an empty request list.
					String requestedPermissions[] = params.getStringArray("publishPermissions");
					ArrayList<String> newPermissions = new ArrayList<String>();
					if (requestedPermissions != null) {
						List<String> permissions = session.getPermissions();
						for (int i=0; i < requestedPermissions.length; i++) {
							if (!permissions.contains(requestedPermissions[i])) {
								newPermissions.add(requestedPermissions[i]); 
							}
						}
					}
					// Doesn't need login, use active session
					requestPublishPermission(newPermissions);
				}
			} break;
			case REQUEST_PUBLISH_PERMISSION:
				// Doesn't need login, use active session
				requestPublishPermission(Arrays.asList("publish_actions"));
				break;
			case SEND_REQUEST:
				// Doesn't need login and is using WebDialog
				sendRequest();
				break;
			default:
				return false;
			}

			retVal = true;
		}

		return retVal;
	}

	/**
	 * Reporting comes before finish() so FacebookManager has the status while the screen closes;
	 * the exit paths that report a result go through here.
	 */
	private void finishWithParams(MSDKStatus status, Bundle params) {
		Logger.d("FacebookUIProxy::finishWithParams: status:" + status + ", bundle: " + params);
		FacebookManager.getInstance().facebookUIProxyResult(status, params);
		finish();
	}

	/**
	 * Copies each bundle entry into a JSON object, except keys starting with "to[", whose values
	 * are joined with ", " into one "to" field. Example: {request="9", to[0]="a", to[1]="b"} gives
	 * {"request":"9","to":"a, b"}. Recipients follow the order keySet yields them; the bracket
	 * index is not used. putOpt skips null values, and a JSON error on one key is printed while
	 * the rest continue.
	 */
	private String bundleToJSONString(Bundle params) {
		JSONObject jsonObj = new JSONObject();

		final ArrayList<String> recipients = new ArrayList<String>();

		for (String key : params.keySet()) {
			try {
				if (key.startsWith("to[")) {
					recipients.add(params.getString(key));
				} else {
					jsonObj.putOpt(key, params.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!recipients.isEmpty()) {
			try {
				String joinedRecipients = "";
				for (Iterator<String> it = recipients.iterator(); it.hasNext(); ) {
					String to = it.next();
					if (joinedRecipients != "") {
						joinedRecipients += ", ";	
					}
					joinedRecipients += to;
				}
				jsonObj.putOpt("to", joinedRecipients);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObj.toString();
	}

	/**
	 * Opens up a Facebook UI Dialog for the user to send an invite to a friend or multiple friends
	 */
	private void sendRequest() {
		// The same bundle serves as the dialog's parameters and, with "result" added, as the data
		// reported on completion.
		final Bundle params = getIntent().getBundleExtra("extraParams");
		final FacebookUIProxy proxy = this;
		// Building and showing the dialog is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(proxy, Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values, FacebookException error) {
								String resultStr = null;
								MSDKStatus status;
								// A cancel exception maps to USER_CANCELED and any other error to
								// GENERIC_ERROR; with no error, a missing "request" id in values
								// is also treated as a user cancel.
								if (error != null) {
									if (error instanceof FacebookOperationCanceledException) {
										Logger.e("FacebookManager::sendRequest: operation cancelled by user.");
										status = MSDKStatus.USER_CANCELED;
									} else {
										Logger.e("FacebookManager::sendRequest: network error.");
										status = MSDKStatus.GENERIC_ERROR;
									}
								} else {
									final String requestId = values.getString("request");
									if (requestId != null) {
										status = MSDKStatus.SUCCESS;

										/* Converts the dialog result into a JSON string, joining the
										 * "to[n]" recipient entries into a single "to" field.
										 */
										resultStr = bundleToJSONString(values);
									} else {
										Logger.e("FacebookManager::sendRequest: operation cancelled by user.");
										status = MSDKStatus.USER_CANCELED;
									}
								}

								// resultStr stays null on every failure or cancel, so "result" is
								// stored as null in those cases.
								params.putString("result", resultStr);
								finishWithParams(status, params);
							}})
							.build();
					requestsDialog.show();
					Logger.d("sendRequest: params: " + String.valueOf(params));
			}
		});
	}

	/**
	 * Request the user to give the app publish permissions
	 *
	 * @param requestPermissionsList publish permissions we are requesting
	 */
	private void requestPublishPermission(List<String> requestPermissionsList) {
		// The request code routes the return to onActivityResult, which reports SUCCESS for
		// RESULT_OK and USER_CANCELED otherwise; with no active session the screen ends at once
		// with INVALID_STATE.
		Session session = Session.getActiveSession();
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, requestPermissionsList);
			newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
			newPermissionsRequest.setRequestCode(REQUEST_PERMISSION_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			finishWithParams(MSDKStatus.INVALID_STATE, null);
		}
	}

	/**
	 * Opens the active session for reading with the "readPermissions" from settings; settings is
	 * handed back with the result.
	 */
	private void openSession(final Bundle settings) {
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
		openRequest.setCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Logger.i("FacebookUIProxy::openSession: StatusCallback:" + session + ", state:" + state + ", exception:" + exception);
				// Calls while the session is neither opened nor closed are ignored and the screen
				// keeps waiting; opened reports SUCCESS, closed reports GENERIC_ERROR.
				if (session != null) {
					if (session.isOpened() || session.isClosed()) {
						// Stop the callback to go AFTER the UI proxy finishes
						session.removeCallback(this);
						MSDKStatus status = MSDKStatus.GENERIC_ERROR;
						if (session.isOpened()) {
							status = MSDKStatus.SUCCESS;
						}
						finishWithParams(status, settings);
					}
				} else {
					finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
				}
			}
		});
		openRequest.setPermissions(settings.getStringArray("readPermissions"));
		openRequest.setRequestCode(LOGIN_REQUEST_CODE);

		// openForRead needs an existing active session; without one the screen ends with
		// INTERNAL_ERROR and the prepared request is not used.
		Session session = Session.getActiveSession();
		if (session != null) {
			Logger.v("FacebookUIProxy::openSession() - calling openForRead");
			session.openForRead(openRequest);
		} else {
			finishWithParams(MSDKStatus.INTERNAL_ERROR, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("FacebookUIProxy::onActivityResult: request:" + requestCode + ", result:" + resultCode + ", data:" + data);

		// Forwarding to the Session lets login and permission flows complete and fire their
		// callbacks.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}

		// Only the permission request finishes here; a login return finishes through the
		// openSession status callback.
		if (requestCode == REQUEST_PERMISSION_CODE) {
			finishWithParams((resultCode == Activity.RESULT_OK ? MSDKStatus.SUCCESS : MSDKStatus.USER_CANCELED), null);
		}
	}
}
