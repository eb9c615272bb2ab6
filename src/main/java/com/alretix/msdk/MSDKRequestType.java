package com.alretix.msdk;

/**
 * The kinds of requests one player sends another. GIFT and STAFFING need a requestTypeSpecificID.
 */
public enum MSDKRequestType implements INativeEnum {
	GENERIC(0),
	GIFT(1),
	STAFFING(2),
	;

	@Override
	public Boolean isMaskable() {
		return false;
	}

	private int mNative;

	private MSDKRequestType(int key) {
		mNative = key;
	}

	@Override
	public int getNative() {
		return mNative;
	}

	public static EnumProxy<MSDKRequestType> getProxy(int val) {
		return new EnumProxy<MSDKRequestType>(val, MSDKRequestType.class);
	}
}
