/*
 * Bridges MSDK calls from the AIR extension to the Facebook and Google Play managers and to a
 * player backend. Most calls go through start, which registers the caller's callback under a fresh
 * pointer and hands that pointer to a manager. The manager's later ...Complete call takes the
 * callback back by pointer, and deliver queues the result for the next batch on the main looper,
 * one batch per run frame interval. A successful session login also logs the network's user in to
 * the backend and sets mPlayer, the current player that the handle, neighbor and stranger calls
 * need. initialize must come first, and again for each new extension context.
 */
package com.alretix.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adobe.fre.FREContext;
import com.alretix.msdk.backend.PlayerService;
import com.alretix.msdk.internal.FacebookManager;
import com.alretix.msdk.internal.GooglePlusManager;
import com.alretix.msdk.internal.Logger;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MSDK library: one instance that the MSDK functions call. Each call answers at once with its
 * status (INVALID_STATE before initialize); its outcome goes later to the callback it was given,
 * on the app's main thread, at the run frame interval. Calls on a social network go to
 * FacebookManager or GooglePlusManager with a pointer to the waiting callback, and come back
 * through their ...CompleteNative methods with that pointer. The player behind the networks'
 * users lives on the MSDK backend.
 */
public final class MSDKWrapper {

	public interface StatusCallback {
		void onComplete(MSDKStatus status);
	}

	public interface StringCallback {
		void onComplete(MSDKStatus status, String result);
	}

	public interface GetUserCallback {
		void onComplete(MSDKStatus status, MSDKUser user);
	}

	public interface GetUsersCallback {
		void onComplete(MSDKStatus status, MSDKArray users);
	}

	/**
	 * requestTypes lists the types found, in the order they were first seen; the dictionary keys
	 * are those types' native values as strings.
	 */
	public interface GetRequestsCallback {
		void onComplete(MSDKStatus status, MSDKRequestType[] requestTypes, MSDKDictionary dictionary);
	}

	public interface GetUserPhotoThumbnailCallback {
		void onComplete(MSDKStatus status, byte[] imageData);
	}

	public interface MSDKResultCallback {
		void onComplete(MSDKResult result);
	}

	/**
	 * When a login on a second network finds its user mapped to another player: keep the player
	 * already logged in, or switch to the mapped player. Either way the kept player gets both ids.
	 */
	public static final int ID_MAPPING_KEEP_CURRENT_PLAYER = 0;
	/**
	 * setIDMappingConflictResolution refuses any value other than these two, and initialize resets
	 * the setting to keep the current player.
	 */
	public static final int ID_MAPPING_KEEP_MAPPED_PLAYER = 1;

	/**
	 * These are the same strings as MSDKUser's JSON keys, so a backend player object read with
	 * MSDKUser.fromJSON fills the user's ids.
	 */
	private static final String FACEBOOK_ID_KEY = "facebookID";
	private static final String GOOGLE_PLAY_ID_KEY = "googlePlayID";
	/**
	 * userFromGraph reads these three fields back; "installed" becomes the user's played flag.
	 */
	private static final String USER_FIELDS = "id,name,installed";
	private static final long CONTEXT = 1;

	private static final MSDKWrapper INSTANCE = new MSDKWrapper();

	public static MSDKWrapper getInstance() {
		return INSTANCE;
	}

	/** The MSDK context that initialized the library; a new context must initialize it again. */
	private FREContext mInitializedContext;
	private String mFacebookAppID;
	private PlayerService mBackend;
	private JSONObject mPlayer;
	private int mConflictResolution;

	/**
	 * Bound to the main looper in initialize, so every completion runs on the app's main thread.
	 */
	private Handler mHandler;
	private static final int DEFAULT_RUN_FRAME_INTERVAL = 33;
	private int mRunFrameInterval;
	/**
	 * True while a mRunFrame post is waiting, so deliveries between frames share that one post
	 * instead of each posting again.
	 */
	private boolean mFramePending = false;
	private final ArrayList<Runnable> mCompletions = new ArrayList<Runnable>();

	/**
	 * Starts at 1 and only grows, and initialize does not reset it, so each call gets its own
	 * pointer and 0 is never handed out.
	 */
	private long mNextCallbackPointer = 1;
	/**
	 * Callbacks waiting for a manager completion, by pointer. take removes the entry, so a second
	 * completion with the same pointer finds null and delivers nothing.
	 */
	private final HashMap<Long, Object> mCallbacks = new HashMap<Long, Object>();

	private MSDKWrapper() {
	}

	private boolean isInitialized() {
		// Compares by reference with the current static extension context, so once the extension
		// makes a new context, calls answer INVALID_STATE until initialize runs again. The null
		// check is needed because before initialize both sides may be null and would compare
		// equal.
		return mInitializedContext != null && mInitializedContext == MSDK.extensionContext;
	}

	// ---------------------------------------------------------
	// CALLBACKS: pointers and the run frame
	// ---------------------------------------------------------

	/**
	 * Keeps the callback under a new pointer and starts the call with it. The manager calls back
	 * with the pointer whenever the call ends, also for some calls that did not answer SUCCESS
	 * (a post queued while the permission screen is up).
	 */
	private MSDKStatus start(Object callback, Call call) {
		if (!isInitialized()) {
			return MSDKStatus.INVALID_STATE;
		}
		long pointer;
		// The increment and the insert share the lock that take uses, so each call gets a distinct
		// pointer, and the entry exists before call.run starts, even if the manager completes at
		// once.
		synchronized (mCallbacks) {
			pointer = mNextCallbackPointer++;
			mCallbacks.put(pointer, callback);
		}
		// The manager's int answer becomes the immediate status. The callback still runs later,
		// through the pointer, whenever the manager completes.
		return toStatus(call.run(pointer));
	}

	/** A manager call that starts with the pointer of its waiting callback and answers a status. */
	private interface Call {
		int run(long pointer);
	}

	private Object take(long pointer) {
		synchronized (mCallbacks) {
			return mCallbacks.remove(pointer);
		}
	}

	private static MSDKStatus toStatus(int value) {
		return MSDKStatus.getProxy(value).getSingle();
	}

	/** Runs the completion on the main thread at the next frame. */
	private void deliver(Runnable completion) {
		synchronized (mCompletions) {
			mCompletions.add(completion);
			// Only the first completion after a frame posts mRunFrame. For example, three
			// completions arriving within a 33 ms interval all run in the same batch.
			if (mFramePending) {
				return;
			}
			mFramePending = true;
		}
		mHandler.postDelayed(mRunFrame, mRunFrameInterval);
	}

	private final Runnable mRunFrame = new Runnable() {
		public void run() {
			ArrayList<Runnable> due;
			synchronized (mCompletions) {
				// Copies and clears the list under the lock, then runs the completions outside it.
				// A completion that delivers again, for instance a callback starting a call that
				// answers at once, lands in the next frame instead of changing the list being
				// iterated.
				due = new ArrayList<Runnable>(mCompletions);
				mCompletions.clear();
				mFramePending = false;
			}
			for (Runnable completion : due) {
				completion.run();
			}
		}
	};

	/**
	 * For results known at call time: the outcome still reaches the callback only at the next
	 * frame, and the call's immediate status is SUCCESS.
	 */
	private MSDKStatus deliverNow(Runnable completion) {
		deliver(completion);
		return MSDKStatus.SUCCESS;
	}

	// ---------------------------------------------------------
	// LIBRARY
	// ---------------------------------------------------------

	public MSDKStatus initialize(String facebookAppID, final StatusCallback callback) {
		try {
			// The backend connects first. On failure the method returns before any field changes,
			// so an earlier initialization, if any, stays in effect.
			mBackend = PlayerService.connect();
		} catch (Exception e) {
			Logger.e("MSDKWrapper::initialize: the backend can't be reached: " + e);
			return MSDKStatus.NETWORK_ERROR;
		}
		mFacebookAppID = facebookAppID;
		// Initializing again drops the current player and resets the conflict resolution and the
		// frame interval to their defaults.
		mPlayer = null;
		mConflictResolution = ID_MAPPING_KEEP_CURRENT_PLAYER;
		mRunFrameInterval = DEFAULT_RUN_FRAME_INTERVAL;
		mHandler = new Handler(Looper.getMainLooper());
		// Completions still queued from before are dropped. mFramePending is reset so that the
		// next deliver posts a fresh frame on the new handler.
		synchronized (mCompletions) {
			mCompletions.clear();
			mFramePending = false;
		}
		// From here on isInitialized is true for this context, so start and the other state checks
		// accept calls.
		mInitializedContext = MSDK.extensionContext;
		FacebookManager.getInstance().setCurrentActivity(getCurrentActivity());
		// Even initialize's own callback comes at the first frame, not from within this call.
		return deliverNow(new Runnable() {
			public void run() {
				callback.onComplete(MSDKStatus.SUCCESS);
			}
		});
	}

	public MSDKStatus setRunFrameInterval(int milliseconds) {
		if (!isInitialized()) {
			return MSDKStatus.INVALID_STATE;
		}
		// Zero is accepted and runs completions at the looper's next turn. A new interval applies
		// only to frames posted after this call.
		if (milliseconds < 0) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		mRunFrameInterval = milliseconds;
		return MSDKStatus.SUCCESS;
	}

	public MSDKStatus setIDMappingConflictResolution(int resolution) {
		if (!isInitialized()) {
			return MSDKStatus.INVALID_STATE;
		}
		if (resolution != ID_MAPPING_KEEP_CURRENT_PLAYER && resolution != ID_MAPPING_KEEP_MAPPED_PLAYER) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		mConflictResolution = resolution;
		return MSDKStatus.SUCCESS;
	}

	/** The activity of the current MSDK context. */
	public Activity getCurrentActivity() {
		return MSDK.extensionContext == null ? null : MSDK.extensionContext.getActivity();
	}

	// ---------------------------------------------------------
	// SESSIONS
	// ---------------------------------------------------------

	public MSDKStatus openFacebookSession(final String appID, final String readPermissions, final String publishPermissions, StatusCallback callback) {
		return start(callback, new Call() {
			public int run(long pointer) {
				return FacebookManager.getInstance().openSession(CONTEXT, pointer, appID, readPermissions, publishPermissions);
			}
		});
	}

	public MSDKStatus openSession(MSDKSocialNetwork network, StatusCallback callback) {
		if (network == MSDKSocialNetwork.FACEBOOK) {
			// Uses the app id given to initialize and passes null for both permission lists.
			return openFacebookSession(mFacebookAppID, null, null, callback);
		} else if (network == MSDKSocialNetwork.GOOGLE_PLAY) {
			return start(callback, new Call() {
				public int run(long pointer) {
					return GooglePlusManager.getInstance().openSession(CONTEXT, pointer);
				}
			});
		}
		return MSDKStatus.INVALID_ARGUMENT;
	}

	public MSDKStatus closeFacebookSession(StatusCallback callback) {
		return closeSession(MSDKSocialNetwork.FACEBOOK, callback);
	}

	/** When no network is left logged in, there is no current player. */
	public MSDKStatus closeSession(MSDKSocialNetwork network, StatusCallback callback) {
		// A null network, or one other than these two, starts nothing and answers
		// INVALID_ARGUMENT.
		MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
		if (network == MSDKSocialNetwork.FACEBOOK) {
			status = start(callback, new Call() {
				public int run(long pointer) {
					return FacebookManager.getInstance().closeSession(CONTEXT, pointer);
				}
			});
		} else if (network == MSDKSocialNetwork.GOOGLE_PLAY) {
			status = start(callback, new Call() {
				public int run(long pointer) {
					return GooglePlusManager.getInstance().closeSession(CONTEXT, pointer);
				}
			});
		}
		// Both managers' states are read right after the close is started. mPlayer is cleared only
		// if neither network reports LOGGED_IN_LOCAL_CACHED at that moment.
		if (status == MSDKStatus.SUCCESS
				&& !isSNLoggedIn(MSDKSocialNetwork.FACEBOOK) && !isSNLoggedIn(MSDKSocialNetwork.GOOGLE_PLAY)) {
			mPlayer = null;
		}
		return status;
	}

	public EnumProxy<MSDKSessionState> getSessionState(MSDKSocialNetwork network) {
		// A null or unknown network keeps state 0. It holds none of the session flags' bits, so
		// isSNLoggedIn answers false for it.
		int state = 0;
		if (network == MSDKSocialNetwork.FACEBOOK) {
			state = FacebookManager.getInstance().getSessionState();
		} else if (network == MSDKSocialNetwork.GOOGLE_PLAY) {
			state = GooglePlusManager.getInstance().getSessionState();
		}
		return MSDKSessionState.getProxy(state);
	}

	public boolean isSNLoggedIn(MSDKSocialNetwork network) {
		return getSessionState(network).hasMask(MSDKSessionState.LOGGED_IN_LOCAL_CACHED);
	}

	/** A logged-in user has authorized the app, whatever else the network reports. */
	public boolean isSNAuthorized(MSDKSocialNetwork network) {
		return getSessionState(network).hasMask(MSDKSessionState.APP_AUTHORIZED.getNative()
				| MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative());
	}

	public String getSessionToken(MSDKSocialNetwork network) {
		if (network == MSDKSocialNetwork.FACEBOOK) {
			return FacebookManager.getInstance().getSessionToken();
		} else if (network == MSDKSocialNetwork.GOOGLE_PLAY) {
			return GooglePlusManager.getInstance().getSessionToken();
		}
		// A null or unknown network has no token.
		return null;
	}

	/**
	 * Logs the network's user in to the backend: the user's mapped player, or the player already
	 * logged in through another network, or a new player. A user mapped to a player other than the
	 * current one is a conflict that the resolution settles.
	 */
	private void loginPlayer(String idKey, String userID) throws Exception {
		// Cases: with no current player, the mapped player or a new one becomes current. With a
		// current player, a user mapped to a different player, and KEEP_MAPPED_PLAYER, the current
		// player's other network ids are copied to the mapped player, which then becomes current.
		// In every other case the current player stays. For example, current P has facebookID F
		// and the Google user G maps to Q: under KEEP_MAPPED, Q gains F and becomes current.
		// Backend exceptions propagate to onOpenSessionComplete, and by then mPlayer may already
		// have changed.
		JSONObject mapped = mBackend.findPlayer(idKey, userID);
		if (mPlayer == null) {
			mPlayer = mapped != null ? mapped : mBackend.createPlayer();
		} else if (mapped != null && mapped != mPlayer && mConflictResolution == ID_MAPPING_KEEP_MAPPED_PLAYER) {
			for (String key : new String[] { FACEBOOK_ID_KEY, GOOGLE_PLAY_ID_KEY }) {
				// The network's own id is skipped here because the last line maps it to whichever
				// player is kept.
				if (!key.equals(idKey) && mPlayer.has(key)) {
					mBackend.mapUser(mapped, key, mPlayer.getString(key));
				}
			}
			mPlayer = mapped;
		}
		// Runs in every branch, so the user is mapped to the kept player even if it was already
		// mapped.
		mBackend.mapUser(mPlayer, idKey, userID);
	}

	// ---------------------------------------------------------
	// USERS
	// ---------------------------------------------------------

	public MSDKStatus getCurrentUser(MSDKSocialNetwork network, final GetUserCallback callback) {
		if (network == MSDKSocialNetwork.FACEBOOK) {
			// Facebook asks the manager, and the user arrives through onFacebookUserComplete.
			// Google Play builds the user here at once from the backend.
			return start(callback, new Call() {
				public int run(long pointer) {
					return FacebookManager.getInstance().getCurrentUser(CONTEXT, null, pointer);
				}
			});
		} else if (network == MSDKSocialNetwork.GOOGLE_PLAY) {
			// This branch does not go through start, so it checks initialization itself before
			// touching mBackend, and it needs a Google Play user to be known.
			if (!isInitialized() || GooglePlusManager.getInstance().getCurrentUserID() == null) {
				return MSDKStatus.INVALID_STATE;
			}
			final MSDKUser user = new MSDKUser();
			JSONObject player = mBackend.findPlayer(GOOGLE_PLAY_ID_KEY, GooglePlusManager.getInstance().getCurrentUserID());
			if (player != null) {
				user.fromJSON(player);
			}
			// The manager's id and hasPlayed true are set after the backend fields, so they hold
			// whether or not a player was found.
			user.setGooglePlayID(GooglePlusManager.getInstance().getCurrentUserID());
			user.setHasPlayed(true);
			return deliverNow(new Runnable() {
				public void run() {
					callback.onComplete(MSDKStatus.SUCCESS, user);
				}
			});
		}
		return MSDKStatus.INVALID_ARGUMENT;
	}

	public MSDKStatus getFacebookFriends(GetUsersCallback callback) {
		return getFriends(MSDKSocialNetwork.FACEBOOK, null, callback);
	}

	/** A filter with BY_HAS_PLAYED_EVER keeps only the friends who installed the game. */
	public MSDKStatus getFriends(MSDKSocialNetwork network, EnumSet<MSDKFriendFilter> filter, final GetUsersCallback callback) {
		if (network != MSDKSocialNetwork.FACEBOOK) {
			// A null network answers INVALID_ARGUMENT, and any other network except Facebook
			// answers NOT_IMPLEMENTED. The same rule opens getUsersByIDs, getUserPhotoThumbnail
			// and setLeaderboardScore.
			return network == null ? MSDKStatus.INVALID_ARGUMENT : MSDKStatus.NOT_IMPLEMENTED;
		}
		final boolean playedOnly = filter != null && filter.contains(MSDKFriendFilter.BY_HAS_PLAYED_EVER);
		// This wrapper, not the caller's callback, is registered under the pointer. Filtering
		// therefore happens when the users arrive; without the filter the array passes through
		// unchanged.
		GetUsersCallback filtered = new GetUsersCallback() {
			public void onComplete(MSDKStatus status, MSDKArray users) {
				MSDKArray result = users;
				if (playedOnly) {
					result = new MSDKArray();
					for (int i = 0; i < users.size(); i++) {
						// The played flag comes from the graph's "installed" field, through
						// userFromGraph.
						if (users.getUserValueAt(i).hasPlayed()) {
							result.pushUserValue(users.getUserValueAt(i));
						}
					}
				}
				callback.onComplete(status, result);
			}
		};
		final Bundle params = new Bundle();
		params.putString("fields", USER_FIELDS);
		return start(filtered, new Call() {
			public int run(long pointer) {
				return FacebookManager.getInstance().getFriends(CONTEXT, params, pointer);
			}
		});
	}

	public MSDKStatus getUsersByIDs(MSDKSocialNetwork network, MSDKArray ids, GetUsersCallback callback) {
		if (network != MSDKSocialNetwork.FACEBOOK) {
			return network == null ? MSDKStatus.INVALID_ARGUMENT : MSDKStatus.NOT_IMPLEMENTED;
		}
		// An id array that toStringArray cannot give as strings is refused before anything starts.
		if (ids == null || ids.toStringArray() == null) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		final Bundle params = new Bundle();
		// For example, ids "1" and "2" are sent as "1,2".
		params.putString("ids", TextUtils.join(",", ids.toStringArray()));
		params.putString("fields", USER_FIELDS);
		return start(callback, new Call() {
			public int run(long pointer) {
				return FacebookManager.getInstance().getUsersByIDs(CONTEXT, params, pointer);
			}
		});
	}

	/** A Facebook user, with the player that the backend maps to that user. */
	private MSDKUser userFromGraph(JSONObject graphUser) {
		MSDKUser user = new MSDKUser();
		// A backend player mapped to this Facebook id fills the player fields first. Then the
		// graph values win: the id always, and the name only when the graph gives one.
		JSONObject player = mBackend.findPlayer(FACEBOOK_ID_KEY, graphUser.optString("id"));
		if (player != null) {
			user.fromJSON(player);
		}
		user.setFacebookID(graphUser.optString("id"));
		user.setName(graphUser.optString("name", user.getName()));
		// Without "installed", the flag falls back to whether a backend player exists. A mapped
		// user with no "installed" field therefore counts as having played.
		user.setHasPlayed(graphUser.optBoolean("installed", player != null));
		return user;
	}

	public MSDKStatus getUserPhotoThumbnail(MSDKSocialNetwork network, MSDKUserPhotoThumbnailSize size, MSDKUser user, final GetUserPhotoThumbnailCallback callback) {
		if (network != MSDKSocialNetwork.FACEBOOK) {
			return network == null ? MSDKStatus.INVALID_ARGUMENT : MSDKStatus.NOT_IMPLEMENTED;
		}
		if (user == null || size == null) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		Bundle params = new Bundle();
		// The native values 0, 1 and 2 index the picture types, so MEDIUM asks for "normal".
		// redirect=false makes the graph answer JSON holding data.url instead of the image itself.
		params.putString("type", new String[] { "small", "normal", "large" }[size.getNative()]);
		params.putString("redirect", "false");
		return graphRequest(user.getFacebookID() + "/picture", params, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(final Response response) {
				// The callback runs on the main thread, where no network read is allowed.
				new Thread() {
					public void run() {
						// Any failure, including a graph error, delivers GENERIC_ERROR with an
						// empty, non-null byte array.
						MSDKStatus status = MSDKStatus.GENERIC_ERROR;
						byte[] image = new byte[0];
						try {
							if (response.getError() == null) {
								String url = response.getGraphObject().getInnerJSONObject().getJSONObject("data").getString("url");
								InputStream in = new URL(url).openStream();
								try {
									ByteArrayOutputStream bytes = new ByteArrayOutputStream();
									byte[] buffer = new byte[4096];
									int count;
									// Reads in 4096-byte chunks until the stream ends.
									while ((count = in.read(buffer)) != -1) {
										bytes.write(buffer, 0, count);
									}
									image = bytes.toByteArray();
								} finally {
									// The stream is closed even when a read throws.
									in.close();
								}
								status = MSDKStatus.SUCCESS;
							}
						} catch (Exception e) {
							Logger.e("MSDKWrapper::getUserPhotoThumbnail: " + e);
						}
						final MSDKStatus statusComplete = status;
						final byte[] imageData = image;
						// deliver locks and then posts through a Handler, so it can be called from
						// this background thread.
						deliver(new Runnable() {
							public void run() {
								callback.onComplete(statusComplete, imageData);
							}
						});
					}
				}.start();
			}
		});
	}

	/** A graph request of the open Facebook session, for what FacebookManager does not ask. */
	private MSDKStatus graphRequest(String graphPath, Bundle params, HttpMethod method, Request.Callback callback) {
		if (!isInitialized()) {
			return MSDKStatus.INVALID_STATE;
		}
		// Graph calls need an active, open session. Without one the call answers INVALID_STATE at
		// once, and the request callback never runs.
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			return MSDKStatus.INVALID_STATE;
		}
		Request.executeBatchAsync(new Request(session, graphPath, params, method, callback));
		return MSDKStatus.SUCCESS;
	}

	// ---------------------------------------------------------
	// PUBLISHING AND REQUESTS
	// ---------------------------------------------------------

	public MSDKStatus publishActivity(MSDKSocialNetwork network, MSDKDictionary post, StatusCallback callback) {
		if (post == null) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		final Bundle params = new Bundle();
		// Only string values reach the Bundle; arrays in the dictionary are left out.
		for (Map.Entry<String, String> e : post.getStringValues().entrySet()) {
			params.putString(e.getKey(), e.getValue());
		}
		if (network == MSDKSocialNetwork.FACEBOOK) {
			return start(callback, new Call() {
				public int run(long pointer) {
					return FacebookManager.getInstance().publishActivity(params, CONTEXT, pointer);
				}
			});
		} else if (network == MSDKSocialNetwork.GOOGLE_PLAY) {
			return start(callback, new Call() {
				public int run(long pointer) {
					return GooglePlusManager.getInstance().publishActivity(params, CONTEXT, pointer);
				}
			});
		}
		// Reached for a null or unknown network, after the params were already built.
		return MSDKStatus.INVALID_ARGUMENT;
	}

	public MSDKStatus setLeaderboardScore(MSDKSocialNetwork network, final int score, StatusCallback callback) {
		if (network != MSDKSocialNetwork.FACEBOOK) {
			return network == null ? MSDKStatus.INVALID_ARGUMENT : MSDKStatus.NOT_IMPLEMENTED;
		}
		return start(callback, new Call() {
			public int run(long pointer) {
				return FacebookManager.getInstance().setLeaderboardScore(score, CONTEXT, pointer);
			}
		});
	}

	/**
	 * Sends the request on each network; only Facebook has requests. A request that fails
	 * MSDKRequest's rules (it writes no JSON) is refused. The recipients are users or Facebook ids.
	 */
	public MSDKAggregateStatus sendRequest(EnumSet<MSDKSocialNetwork> networks, MSDKRequest request, MSDKResultCallback callback) {
		// Gets one status for each network in the set; a null set returns the aggregate with no
		// status set.
		MSDKAggregateStatus aggregate = new MSDKAggregateStatus();
		if (networks == null) {
			return aggregate;
		}
		for (MSDKSocialNetwork network : networks) {
			if (network != MSDKSocialNetwork.FACEBOOK) {
				aggregate.setStatus(network, MSDKStatus.NOT_IMPLEMENTED);
			} else if (request == null || request.toJSON() == null) {
				aggregate.setStatus(network, MSDKStatus.INVALID_ARGUMENT);
			} else {
				final Bundle params = new Bundle();
				params.putString("message", request.getMessage());
				params.putString("title", request.getTitle());
				// The request's fields travel JSON-encoded in "data". requestFromGraph reads them
				// back with MSDKRequest.fromJSON.
				params.putString("data", requestData(request).toString());
				ArrayList<String> to = new ArrayList<String>();
				MSDKArray recipients = request.getRecipients();
				for (int i = 0; recipients != null && i < recipients.size(); i++) {
					// User recipients are sent as their Facebook ids, and other values are sent as
					// they are.
					to.add(recipients.getValueType() == MSDKUser.class ? recipients.getUserValueAt(i).getFacebookID() : recipients.getValueAt(i));
				}
				// When there are no recipients, no "to" parameter is sent.
				if (!to.isEmpty()) {
					params.putString("to", TextUtils.join(",", to));
				}
				// Facebook is the only network that reaches start, so one call registers the
				// callback at most once.
				aggregate.setStatus(network, start(callback, new Call() {
					public int run(long pointer) {
						return FacebookManager.getInstance().sendRequest(params, CONTEXT, pointer);
					}
				}));
			}
		}
		return aggregate;
	}

	/** What a Facebook request carries in its data field, for getRequests to read back. */
	private static JSONObject requestData(MSDKRequest request) {
		JSONObject data = new JSONObject();
		try {
			data.put("requestType", request.getType().getNative());
			data.put("gameData", request.getGameData());
			data.put("requestTypeSpecificID", request.getRequestTypeSpecificID());
			data.put("requestTypeUID", request.getRequestTypeUID());
			data.put("trackingCode", request.getTrackingCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public MSDKStatus getRequests(int start, int limit, GetRequestsCallback callback) {
		return requests(null, start, limit, callback);
	}

	/** A type that is not one of MSDKRequestType's values (null) is an invalid argument. */
	public MSDKStatus getRequestsByType(MSDKRequestType type, int start, int limit, GetRequestsCallback callback) {
		if (type == null) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		return requests(type, start, limit, callback);
	}

	/**
	 * The user's Facebook requests (all types when type is null), from start, at most limit, in a
	 * dictionary keyed by each type's native value, with the types found.
	 */
	private MSDKStatus requests(final MSDKRequestType type, final int start, final int limit, final GetRequestsCallback callback) {
		// Negative values are refused before any request. A limit of 0 still fetches, then gives
		// an empty result.
		if (start < 0 || limit < 0) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		return graphRequest("me/apprequests", null, HttpMethod.GET, new Request.Callback() {
			public void onCompleted(Response response) {
				MSDKStatus status = MSDKStatus.GENERIC_ERROR;
				LinkedHashSet<MSDKRequestType> types = new LinkedHashSet<MSDKRequestType>();
				final MSDKDictionary dictionary = new MSDKDictionary();
				try {
					if (response.getError() == null) {
						// A response without a "data" array is treated as holding no requests.
						JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
						List<MSDKRequest> requests = new ArrayList<MSDKRequest>();
						for (int i = 0; data != null && i < data.length(); i++) {
							MSDKRequest request = requestFromGraph(data.getJSONObject(i));
							// The type filter runs before paging, so start and limit count only
							// matching requests.
							if (type == null || request.getType() == type) {
								requests.add(request);
							}
						}
						HashMap<MSDKRequestType, MSDKArray> byType = new HashMap<MSDKRequestType, MSDKArray>();
						// Both ends are clamped to the list size. With 5 matches, start 3 and
						// limit 10 give subList(3, 5), two requests; start 7 gives subList(5, 5),
						// none.
						for (MSDKRequest request : requests.subList(Math.min(start, requests.size()), Math.min(start + limit, requests.size()))) {
							// its type's array would drop a request that writes no JSON (one without a message)
							if (request.toJSON() == null) {
								continue;
							}
							// add is true only when a type is first seen, which creates its array.
							// The set's insertion order sets both the dictionary order and the
							// requestTypes array.
							if (types.add(request.getType())) {
								byType.put(request.getType(), new MSDKArray());
							}
							byType.get(request.getType()).pushRequestValue(request);
						}
						for (MSDKRequestType t : types) {
							// For example, GIFT requests sit under the key "1".
							dictionary.setValueFromArray(String.valueOf(t.getNative()), byType.get(t));
						}
						status = MSDKStatus.SUCCESS;
					}
				} catch (Exception e) {
					Logger.e("MSDKWrapper::getRequests: " + e);
				}
				final MSDKStatus statusComplete = status;
				// On any error the types set is still empty at this point, so the callback gets an
				// empty array with GENERIC_ERROR.
				final MSDKRequestType[] requestTypes = types.toArray(new MSDKRequestType[0]);
				deliver(new Runnable() {
					public void run() {
						callback.onComplete(statusComplete, requestTypes, dictionary);
					}
				});
			}
		});
	}

	private MSDKRequest requestFromGraph(JSONObject graphRequest) {
		MSDKRequest request = new MSDKRequest();
		try {
			// A request without "data" parses "{}". Data that is not JSON is logged, and the
			// request keeps its defaults; the id, message and sender below are set in every case.
			request.fromJSON(new JSONObject(graphRequest.optString("data", "{}")));
		} catch (Exception e) {
			Logger.e("MSDKWrapper::getRequests: request data is not JSON: " + graphRequest);
		}
		request.setRequestID(graphRequest.optString("id"));
		request.setMessage(graphRequest.optString("message"));
		JSONObject from = graphRequest.optJSONObject("from");
		if (from != null) {
			// Each sender goes through userFromGraph, and so through one backend lookup per
			// request.
			request.setSender(userFromGraph(from));
		}
		return request;
	}

	/** Answers the requests: each is deleted from the user's Facebook requests. */
	public MSDKStatus replyRequests(MSDKArray requests, final StatusCallback callback) {
		// An array that toMSDKRequestArray cannot give as requests is refused before any delete
		// starts.
		if (requests == null || requests.toMSDKRequestArray() == null) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		final MSDKRequest[] toReply = requests.toMSDKRequestArray();
		// Index 0 counts the deletes still outstanding, and index 1 counts failures; an array lets
		// the anonymous callback change them.
		final int[] pending = { toReply.length, 0 };
		Request.Callback deleted = new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					Logger.e("MSDKWrapper::replyRequests: " + response.getError().getErrorMessage());
					pending[1]++;
				}
				if (--pending[0] == 0) {
					// For 3 requests: no failures give SUCCESS, 1 failure gives PARTIAL_SUCCESS,
					// and 3 failures give GENERIC_ERROR.
					final MSDKStatus status = pending[1] == 0 ? MSDKStatus.SUCCESS
							: pending[1] < toReply.length ? MSDKStatus.PARTIAL_SUCCESS : MSDKStatus.GENERIC_ERROR;
					deliver(new Runnable() {
						public void run() {
							callback.onComplete(status);
						}
					});
				}
			}
		};
		MSDKStatus status = MSDKStatus.SUCCESS;
		// Stops at the first delete that graphRequest refuses, such as one made with no open
		// session, and answers that status.
		for (int i = 0; i < toReply.length && status == MSDKStatus.SUCCESS; i++) {
			status = graphRequest(toReply[i].getRequestID(), null, HttpMethod.DELETE, deleted);
		}
		return status;
	}

	// ---------------------------------------------------------
	// ACHIEVEMENTS
	// ---------------------------------------------------------

	public MSDKStatus unlockAchievement(final String achievementID, StringCallback callback) {
		return start(callback, new Call() {
			public int run(long pointer) {
				// Achievements go only to the Google Play manager, and the outcome arrives through
				// onStringComplete.
				return GooglePlusManager.getInstance().unlockAchievement(CONTEXT, achievementID, pointer);
			}
		});
	}

	public MSDKStatus viewAchievements(StatusCallback callback) {
		return start(callback, new Call() {
			public int run(long pointer) {
				return GooglePlusManager.getInstance().viewAchievements(CONTEXT, pointer);
			}
		});
	}

	// ---------------------------------------------------------
	// PLAYER (backend)
	// ---------------------------------------------------------

	private MSDKStatus playerState() {
		// Player calls need both initialization and a current player, which only a successful
		// session login sets.
		return !isInitialized() || mPlayer == null ? MSDKStatus.INVALID_STATE : MSDKStatus.SUCCESS;
	}

	public MSDKStatus getPlayerHandle(final StringCallback callback) {
		MSDKStatus state = playerState();
		if (state != MSDKStatus.SUCCESS) {
			return state;
		}
		// optString gives "" when the player has no handle.
		final String handle = mPlayer.optString("playerHandle");
		return deliverNow(new Runnable() {
			public void run() {
				callback.onComplete(MSDKStatus.SUCCESS, handle);
			}
		});
	}

	public MSDKStatus changePlayerHandle(String handle, final StatusCallback callback) {
		MSDKStatus state = playerState();
		if (state != MSDKStatus.SUCCESS) {
			return state;
		}
		if (handle == null || handle.isEmpty()) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		try {
			// A backend failure answers INTERNAL_ERROR at once, and the callback never runs.
			mBackend.setHandle(mPlayer, handle);
		} catch (Exception e) {
			return MSDKStatus.INTERNAL_ERROR;
		}
		return deliverNow(new Runnable() {
			public void run() {
				callback.onComplete(MSDKStatus.SUCCESS);
			}
		});
	}

	public MSDKStatus getNeighbors(int start, int limit, GetUsersCallback callback) {
		MSDKStatus state = playerState();
		if (state != MSDKStatus.SUCCESS) {
			return state;
		}
		return deliverPlayers(mBackend.getNeighbors(mPlayer), start, limit, callback);
	}

	public MSDKStatus getStrangers(int start, int limit, GetUsersCallback callback) {
		MSDKStatus state = playerState();
		if (state != MSDKStatus.SUCCESS) {
			return state;
		}
		return deliverPlayers(mBackend.getStrangers(mPlayer), start, limit, callback);
	}

	private MSDKStatus deliverPlayers(List<JSONObject> players, int start, int limit, final GetUsersCallback callback) {
		if (start < 0 || limit < 0) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		final MSDKArray users = new MSDKArray();
		// Uses the same clamped paging as requests. Each backend player becomes a user with
		// hasPlayed forced true.
		for (JSONObject player : players.subList(Math.min(start, players.size()), Math.min(start + limit, players.size()))) {
			MSDKUser user = new MSDKUser();
			user.fromJSON(player);
			user.setHasPlayed(true);
			users.pushUserValue(user);
		}
		return deliverNow(new Runnable() {
			public void run() {
				callback.onComplete(MSDKStatus.SUCCESS, users);
			}
		});
	}

	// ---------------------------------------------------------
	// COMPLETIONS from FacebookManager and GooglePlusManager
	// ---------------------------------------------------------

	public void onStatusComplete(long pointer, final int status) {
		// The cast expects the pointer to have been registered with a StatusCallback. An unknown
		// or already taken pointer delivers nothing.
		final StatusCallback callback = (StatusCallback) take(pointer);
		if (callback != null) {
			deliver(new Runnable() {
				public void run() {
					callback.onComplete(toStatus(status));
				}
			});
		}
	}

	/** A successful login also logs the network's user in to the backend. */
	public void onOpenSessionComplete(MSDKSocialNetwork network, long pointer, int status) {
		// The backend login finishes before the completion is delivered. If it fails, the caller
		// sees NETWORK_ERROR even though the network session opened. Any network other than
		// Facebook takes the Google Play branch.
		if (toStatus(status) == MSDKStatus.SUCCESS) {
			try {
				if (network == MSDKSocialNetwork.FACEBOOK) {
					loginPlayer(FACEBOOK_ID_KEY, FacebookManager.getInstance().getCurrentUserID());
				} else {
					loginPlayer(GOOGLE_PLAY_ID_KEY, GooglePlusManager.getInstance().getCurrentUserID());
				}
			} catch (Exception e) {
				Logger.e("MSDKWrapper::openSession: backend login failed: " + e);
				status = MSDKStatus.NETWORK_ERROR.getNative();
			}
		}
		onStatusComplete(pointer, status);
	}

	public void onStringComplete(long pointer, final int status, final String result) {
		final StringCallback callback = (StringCallback) take(pointer);
		if (callback != null) {
			deliver(new Runnable() {
				public void run() {
					callback.onComplete(toStatus(status), result);
				}
			});
		}
	}

	/** The graph user as JSON; an empty string when the request failed. */
	public void onFacebookUserComplete(long pointer, String graphResponse) {
		final GetUserCallback callback = (GetUserCallback) take(pointer);
		MSDKUser user = null;
		try {
			// An empty or failed response does not parse, so the user stays null and the callback
			// gets GENERIC_ERROR.
			user = userFromGraph(new JSONObject(graphResponse));
		} catch (Exception e) {
			Logger.e("MSDKWrapper::getCurrentUser: " + e);
		}
		final MSDKUser result = user;
		if (callback != null) {
			deliver(new Runnable() {
				public void run() {
					callback.onComplete(result == null ? MSDKStatus.GENERIC_ERROR : MSDKStatus.SUCCESS, result);
				}
			});
		}
	}

	/** A graph list {"data":[users]} or users by id {"id":user, ...}; empty when it failed. */
	public void onFacebookUsersComplete(long pointer, String graphResponse) {
		final GetUsersCallback callback = (GetUsersCallback) take(pointer);
		MSDKStatus status = MSDKStatus.GENERIC_ERROR;
		final MSDKArray users = new MSDKArray();
		try {
			JSONObject response = new JSONObject(graphResponse);
			JSONArray data = response.optJSONArray("data");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					users.pushUserValue(userFromGraph(data.getJSONObject(i)));
				}
			} else {
				// Each key's value must be an object. Any other value throws, and the callback
				// gets GENERIC_ERROR with the users read so far.
				for (Iterator<String> ids = response.keys(); ids.hasNext(); ) {
					users.pushUserValue(userFromGraph(response.getJSONObject(ids.next())));
				}
			}
			status = MSDKStatus.SUCCESS;
		} catch (Exception e) {
			Logger.e("MSDKWrapper::getUsers: " + e);
		}
		final MSDKStatus statusComplete = status;
		if (callback != null) {
			deliver(new Runnable() {
				public void run() {
					callback.onComplete(statusComplete, users);
				}
			});
		}
	}

	/** The dialog's result {"request":id,"to":"a, b"} becomes the request id and its recipients. */
	public void onFacebookSendRequestComplete(long pointer, int status, String result) {
		final MSDKResultCallback callback = (MSDKResultCallback) take(pointer);
		JSONObject data = null;
		try {
			if (result != null) {
				JSONObject dialog = new JSONObject(result);
				JSONArray recipients = new JSONArray();
				// "a, b" gives the recipients a and b. A missing "to" gives "", whose only piece
				// is empty and is skipped.
				for (String to : dialog.optString("to").split(", ")) {
					if (!to.isEmpty()) {
						recipients.put(to);
					}
				}
				// A null result leaves data null, so the MSDKResult is written without a "data"
				// key.
				data = new JSONObject().put("requestID", dialog.optString("request")).put("recipients", recipients);
			}
		} catch (Exception e) {
			Logger.e("MSDKWrapper::sendRequest: " + e);
		}
		// The manager's status passes through unchanged, even when the dialog result could not be
		// parsed.
		final MSDKResult msdkResult = new MSDKResult(MSDKSocialNetwork.FACEBOOK, toStatus(status), data);
		if (callback != null) {
			deliver(new Runnable() {
				public void run() {
					callback.onComplete(msdkResult);
				}
			});
		}
	}
}
