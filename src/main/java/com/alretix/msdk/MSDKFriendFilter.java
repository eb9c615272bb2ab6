/*
 * Lists friend filters as single-bit flags, with NONE as 0, that EnumProxy can combine into an int
 * mask. Every constant reports itself maskable, so getProxy(int) collects each constant whose bit
 * is set, or just NONE for 0. maskToInt goes the other way by OR-ing the native values of a set.
 * toNativeString asks native code for the text of a value.
 */
package com.alretix.msdk;

import java.util.EnumSet;

public enum MSDKFriendFilter implements INativeEnum {
	NONE							    (0),
	BY_PLATFORM						    (1),
	BY_HAS_PLAYED_EVER				    (1 << 1),
	BY_HAS_PLAYED_RECENTLY			    (1 << 2),
	BY_IS_NEIGHBOR				        (1 << 3),
	BY_PENDING_INVITED				    (1 << 4),
    BY_NAME                             (1 << 5),
    BY_PLAYER_HANDLE                    (1 << 6),
    FOF_ID                      		(1 << 7), // Friend of Friend
    BY_MATCHED_PLAYERS                  (1 << 8),
	/**
	 * MAX is a set bit too (512), so getProxy(int) includes it whenever that bit is present in the
	 * mask.
	 */
	MAX							        (1 << 9),
            ;              

    @Override
    public Boolean isMaskable() {
        return true;        
    }
    
    private int mNativeMSDKFriendFilter;

    private MSDKFriendFilter(int key){
        mNativeMSDKFriendFilter = key;
    }

    /**
     * Bound to a loaded native library; calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    private native String toNativeStringNative(int value);

    public String toNativeString(){
        return this.toNativeStringNative(this.mNativeMSDKFriendFilter);
    }

    /**
     * For example, a set of BY_PLATFORM and BY_IS_NEIGHBOR gives 1 | 8 = 9; an empty set gives 0.
     */
    public static int maskToInt(EnumSet<MSDKFriendFilter> mask){
        return MSDKFriendFilter.getProxy(mask).getNative();
    }
    
    @Override
    public int getNative() {
        return mNativeMSDKFriendFilter;
    }

    public static EnumProxy<MSDKFriendFilter> getProxy(int val){
        return new EnumProxy<MSDKFriendFilter>(val, MSDKFriendFilter.class);
    }

    public static EnumProxy<MSDKFriendFilter> getProxy(MSDKFriendFilter val){
        return new EnumProxy<MSDKFriendFilter>(val, MSDKFriendFilter.class);
    }

    public static EnumProxy<MSDKFriendFilter> getProxy(EnumSet<MSDKFriendFilter> val){
        return new EnumProxy<MSDKFriendFilter>(val, MSDKFriendFilter.class);
    }
}
