package com.alretix.msdk;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String keys to values: strings, or MSDKArrays (written as their JSON objects).
 */
public final class MSDKDictionary extends MSDKSerializable {

	private LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

	public void setValueFromArray(String key, MSDKArray array) {
		mValues.put(key, array);
	}

	/** The string values; arrays are left out. */
	public Map<String, String> getStringValues() {
		LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : mValues.entrySet()) {
			if (e.getValue() instanceof String) {
				ret.put(e.getKey(), (String) e.getValue());
			}
		}
		return ret;
	}

	@Override
	protected String getJSONObjectType() {
		return "MSDKDictionary";
	}

	@Override
	protected JSONObject toJSONImpl() {
		JSONObject root = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : mValues.entrySet()) {
				Object value = e.getValue();
				root.putOpt(e.getKey(), value instanceof MSDKArray ? ((MSDKArray) value).toJSON() : value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/** An object value that reads as an MSDKArray is kept as one; any other value as its string. */
	@Override
	protected MSDKStatus fromJSONImpl(JSONObject jsonObj) {
		java.util.Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jsonObj.opt(key);
			MSDKArray array = new MSDKArray();
			if (value instanceof JSONObject && array.fromJSON((JSONObject) value) == MSDKStatus.SUCCESS) {
				mValues.put(key, array);
			} else {
				mValues.put(key, String.valueOf(value));
			}
		}
		return MSDKStatus.SUCCESS;
	}
}
