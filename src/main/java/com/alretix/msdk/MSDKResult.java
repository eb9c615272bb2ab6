/*
 * Carries one social network call's outcome back to the caller: the constructor fixes the network,
 * status and data, and toJSON writes the first two as native numbers beside the data object.
 * Reading one back answers NOT_IMPLEMENTED.
 */
package com.alretix.msdk;

import org.json.JSONObject;

/**
 * The outcome of a call on one social network: its status, and the data it gave back.
 */
public final class MSDKResult extends MSDKSerializable {

	private MSDKSocialNetwork mSocialNetwork;
	private MSDKStatus mStatus;
	private JSONObject mData;

	public MSDKResult(MSDKSocialNetwork socialNetwork, MSDKStatus status, JSONObject data) {
		mSocialNetwork = socialNetwork;
		mStatus = status;
		mData = data;
	}

	@Override
	protected String getJSONObjectType() {
		return "MSDKResult";
	}

	@Override
	protected JSONObject toJSONImpl() {
		JSONObject root = new JSONObject();
		try {
			root.put("socialNetwork", mSocialNetwork.getNative());
			root.put("status", mStatus.getNative());
			// putOpt leaves "data" out when mData is null, as when a send dialog's result could
			// not be read.
			root.putOpt("data", mData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	@Override
	protected MSDKStatus fromJSONImpl(JSONObject jsonObj) {
		return MSDKStatus.NOT_IMPLEMENTED;
	}
}
