/*
 * Holds one ad slot's views, name, banner with its alignment and size, and interstitial, as a node
 * of a singly linked list.
 */
package com.midedor.rentavik;

import android.view.ViewGroup;

import com.rentavik.lib.conveniencelayer.RentavikAnimatedBanner;
import com.rentavik.lib.conveniencelayer.RentavikInterstitial;

public class AdEntry {
		
	public ViewGroup view;
	public ViewGroup subview;
	
	// Wrapper
	public ViewGroup wrapper;
	
	public String name;
	
	public RentavikAnimatedBanner banner;
	public int rentavikAlignment;
	public int width;
	public int height;
	
	public RentavikInterstitial interstitial;
	
	/**
	 * Package-private, so only classes in this package follow the chain.
	 */
	AdEntry next;	// for linking view entries
	
}
