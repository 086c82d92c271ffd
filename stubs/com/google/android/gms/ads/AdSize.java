/*
 * Stand-in for the Google Mobile Ads banner size (the ad service is not rebuilt here): the smart
 * banner spans the width at 50 dp high.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
