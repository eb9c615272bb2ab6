package com.alretix.msdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * An MSDK object that travels as JSON, to and from ActionScript. Subclasses write and read their
 * own fields in toJSONImpl and fromJSONImpl.
 */
public abstract class MSDKSerializable {

	protected abstract String getJSONObjectType();

	/** Null when the object holds nothing valid to write. */
	protected abstract JSONObject toJSONImpl();

	protected abstract MSDKStatus fromJSONImpl(JSONObject jsonObj);

	public JSONObject toJSON() {
		return toJSONImpl();
	}

	public MSDKStatus fromJSON(JSONObject jsonObj) {
		if (jsonObj == null) {
			return MSDKStatus.INVALID_ARGUMENT;
		}
		return fromJSONImpl(jsonObj);
	}

	/** "null" when toJSON gives nothing. */
	public String toJSONString() {
		return String.valueOf(toJSON());
	}

	public MSDKStatus fromJSONString(String jsonStr) {
		MSDKStatus status = MSDKStatus.INVALID_ARGUMENT;
		try {
			status = fromJSON(new JSONObject(jsonStr));
		} catch (Exception e) {
			Log.e("MSDK", "Could not read " + getJSONObjectType() + " from " + jsonStr);
		}
		return status;
	}
}
