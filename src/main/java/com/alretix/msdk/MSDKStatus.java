package com.alretix.msdk;

/**
 * Outcome of an MSDK call. SUCCESS is 0; every other value names a failure or a partial result.
 */
public enum MSDKStatus implements INativeEnum {
	SUCCESS(0),
	PARTIAL_SUCCESS(1),
	GENERIC_ERROR(2),
	INTERNAL_ERROR(3),
	INVALID_ARGUMENT(4),
	INVALID_STATE(5),
	OPERATION_IN_PROGRESS(6),
	NOT_IMPLEMENTED(7),
	NETWORK_ERROR(8),
	CONFIGURATION_ERROR(9),
	NOT_AUTHORIZED(10),
	USER_CANCELED(11),
	USER_UNDERAGE(12),
	;

	@Override
	public Boolean isMaskable() {
		return false;
	}

	private int mNative;

	private MSDKStatus(int key) {
		mNative = key;
	}

	@Override
	public int getNative() {
		return mNative;
	}

	public static EnumProxy<MSDKStatus> getProxy(int val) {
		return new EnumProxy<MSDKStatus>(val, MSDKStatus.class);
	}
}
