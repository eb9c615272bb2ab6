/*
 * Collects one MSDKStatus per social network and reduces them to one overall status. It serializes
 * both the overall status and the per-network statuses to JSON under their native numbers; reading
 * from JSON is not implemented.
 */
package com.alretix.msdk;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * The immediate status of a call made on several social networks at once, one per network.
 */
public final class MSDKAggregateStatus extends MSDKSerializable {

	/**
	 * The EnumMap iterates in the enum's declaration order, so "first failure" means the first by
	 * network order, not by call order. Setting the same network again replaces its status.
	 */
	private EnumMap<MSDKSocialNetwork, MSDKStatus> mStatuses = new EnumMap<MSDKSocialNetwork, MSDKStatus>(MSDKSocialNetwork.class);

	public void setStatus(MSDKSocialNetwork socialNetwork, MSDKStatus status) {
		mStatuses.put(socialNetwork, status);
	}

	/** SUCCESS when every network succeeded, PARTIAL_SUCCESS when some did, else the first failure. */
	public MSDKStatus getStatus() {
		MSDKStatus failure = null;
		boolean someSucceeded = false;
		for (MSDKStatus s : mStatuses.values()) {
			if (s == MSDKStatus.SUCCESS) {
				someSucceeded = true;
			} else if (failure == null) {
				failure = s;
			}
		}
		if (failure == null) {
			// No statuses set gives INVALID_ARGUMENT. With one network at SUCCESS and another
			// failed, the result is PARTIAL_SUCCESS; with every network failed, it is the first
			// failure.
			return someSucceeded ? MSDKStatus.SUCCESS : MSDKStatus.INVALID_ARGUMENT;
		}
		return someSucceeded ? MSDKStatus.PARTIAL_SUCCESS : failure;
	}

	@Override
	protected String getJSONObjectType() {
		return "MSDKAggregateStatus";
	}

	@Override
	protected JSONObject toJSONImpl() {
		JSONObject root = new JSONObject();
		try {
			// Writes {"status": <overall>, "statuses": {"<network native>": <status native>}},
			// with the network keys as strings.
			root.put("status", getStatus().getNative());
			JSONObject statuses = new JSONObject();
			for (Map.Entry<MSDKSocialNetwork, MSDKStatus> e : mStatuses.entrySet()) {
				statuses.put(String.valueOf(e.getKey().getNative()), e.getValue().getNative());
			}
			root.put("statuses", statuses);
		} catch (Exception e) {
			// On an exception the object is returned with whatever was put before it.
			e.printStackTrace();
		}
		return root;
	}

	@Override
	protected MSDKStatus fromJSONImpl(JSONObject jsonObj) {
		// Always answers NOT_IMPLEMENTED; reading from JSON is not supported.
		return MSDKStatus.NOT_IMPLEMENTED;
	}
}
