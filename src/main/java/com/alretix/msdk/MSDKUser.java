/*
 * Holds one user's player fields and social network ids and turns them to and from JSON for
 * MSDKSerializable. Both directions hinge on hasID: writing gives null, and reading answers
 * INVALID_ARGUMENT, when the player, Facebook and Google Play ids are all empty, so a user without
 * any id does not travel. Every string field starts as "", so unset values are written as empty
 * strings.
 */
package com.alretix.msdk;

import org.json.JSONObject;

/**
 * A user: the MSDK player, with the handle and name the game shows, and the user's id on each
 * social network. A user needs at least one of the ids.
 */
public final class MSDKUser extends MSDKSerializable {

	private String mPlayerID = "";
	private String mPlayerHandle = "";
	private String mName = "";
	private String mFacebookID = "";
	private String mGooglePlayID = "";
	private boolean mHasPlayed;

	private static final String JSON_PLAYERID_KEY = "playerID";
	private static final String JSON_PLAYERHANDLE_KEY = "playerHandle";
	private static final String JSON_NAME_KEY = "name";
	private static final String JSON_FACEBOOKID_KEY = "facebookID";
	private static final String JSON_GOOGLEPLAYID_KEY = "googlePlayID";
	private static final String JSON_HASPLAYED_KEY = "hasPlayed";

	public String getName() {
		return mName;
	}

	public String getFacebookID() {
		return mFacebookID;
	}

	public boolean hasPlayed() {
		return mHasPlayed;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setFacebookID(String facebookID) {
		mFacebookID = facebookID;
	}

	public void setGooglePlayID(String googlePlayID) {
		mGooglePlayID = googlePlayID;
	}

	public void setHasPlayed(boolean hasPlayed) {
		mHasPlayed = hasPlayed;
	}

	/**
	 * Only the three ids count; handle, name and the played flag do not. For example, a user with
	 * just a Facebook id passes.
	 */
	private boolean hasID() {
		return !"".equals(mPlayerID) || !"".equals(mFacebookID) || !"".equals(mGooglePlayID);
	}

	@Override
	protected String getJSONObjectType() {
		return "MSDKUser";
	}

	@Override
	protected JSONObject toJSONImpl() {
		JSONObject root = null;
		if (hasID()) {
			try {
				root = new JSONObject();
				root.put(JSON_PLAYERID_KEY, mPlayerID);
				root.put(JSON_PLAYERHANDLE_KEY, mPlayerHandle);
				root.put(JSON_NAME_KEY, mName);
				root.put(JSON_FACEBOOKID_KEY, mFacebookID);
				root.put(JSON_GOOGLEPLAYID_KEY, mGooglePlayID);
				root.put(JSON_HASPLAYED_KEY, mHasPlayed);
			} catch (Exception e) {
				e.printStackTrace();
				// Drops a partly filled object, so the caller gets the same null as for a user
				// without an id.
				root = null;
			}
		}
		return root;
	}

	@Override
	protected MSDKStatus fromJSONImpl(JSONObject jsonObj) {
		// Each missing key keeps the current value as its default, so reading merges into the
		// user. JSON holding only "name" leaves the ids as they were.
		mPlayerID = jsonObj.optString(JSON_PLAYERID_KEY, mPlayerID);
		mPlayerHandle = jsonObj.optString(JSON_PLAYERHANDLE_KEY, mPlayerHandle);
		mName = jsonObj.optString(JSON_NAME_KEY, mName);
		mFacebookID = jsonObj.optString(JSON_FACEBOOKID_KEY, mFacebookID);
		mGooglePlayID = jsonObj.optString(JSON_GOOGLEPLAYID_KEY, mGooglePlayID);
		mHasPlayed = jsonObj.optBoolean(JSON_HASPLAYED_KEY, mHasPlayed);
		// The fields are already overwritten when INVALID_ARGUMENT is returned.
		return hasID() ? MSDKStatus.SUCCESS : MSDKStatus.INVALID_ARGUMENT;
	}
}
