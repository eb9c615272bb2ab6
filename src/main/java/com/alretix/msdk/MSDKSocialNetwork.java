package com.alretix.msdk;

/**
 * The social networks, as bit flags so that one call can name several.
 */
public enum MSDKSocialNetwork implements INativeEnum {
	FACEBOOK(1),
	GOOGLE_PLAY(1 << 1),
	;

	@Override
	public Boolean isMaskable() {
		return true;
	}

	private int mNative;

	private MSDKSocialNetwork(int key) {
		mNative = key;
	}

	@Override
	public int getNative() {
		return mNative;
	}

	public static EnumProxy<MSDKSocialNetwork> getProxy(int val) {
		return new EnumProxy<MSDKSocialNetwork>(val, MSDKSocialNetwork.class);
	}
}
