package com.alretix.msdk;

/**
 * Session state flags: one authorization flag and one login flag are combined.
 */
public enum MSDKSessionState implements INativeEnum {
	APP_NOT_AUTHORIZED(1),
	APP_AUTHORIZED(1 << 1),
	NOT_LOGGED_IN(1 << 2),
	LOGGED_IN_LOCAL_CACHED(1 << 3),
	;

	@Override
	public Boolean isMaskable() {
		return true;
	}

	private int mNative;

	private MSDKSessionState(int key) {
		mNative = key;
	}

	@Override
	public int getNative() {
		return mNative;
	}

	public static EnumProxy<MSDKSessionState> getProxy(int val) {
		return new EnumProxy<MSDKSessionState>(val, MSDKSessionState.class);
	}
}
