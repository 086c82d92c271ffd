/*
 * Stand-in for the Google Mobile Ads banner size (the ad service is not rebuilt here): the smart
 * banner is 50 dp high.
 */
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Fixed at 50 dp, while the library's smart banner height changes with the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
