/*
 * Sizes of a user's photo thumbnail; each native value, 0 to 2, is also the index MSDKWrapper uses
 * to pick the picture type it asks the graph for.
 */
package com.alretix.msdk;

/**
 * Sizes of a user's photo thumbnail.
 */
public enum MSDKUserPhotoThumbnailSize implements INativeEnum {
	SMALL(0),
	MEDIUM(1),
	LARGE(2),
	;

	@Override
	public Boolean isMaskable() {
		return false;
	}

	private int mNative;

	private MSDKUserPhotoThumbnailSize(int key) {
		mNative = key;
	}

	@Override
	public int getNative() {
		return mNative;
	}

	public static EnumProxy<MSDKUserPhotoThumbnailSize> getProxy(int val) {
		return new EnumProxy<MSDKUserPhotoThumbnailSize>(val, MSDKUserPhotoThumbnailSize.class);
	}
}
