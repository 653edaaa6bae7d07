/*
 * Stand-in for the ads SDK's interstitial, which is not served here: loadAd only marks the ad
 * loaded, show() closes it at once through the listener's onAdClosed(). It contacts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;
	private AdListener listener = new AdListener();

	public InterstitialAd(Context context) {
	}

	/**
	 * The id is ignored; the SDK throws if loadAd runs before one is set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Fires no onAdLoaded; the SDK loads asynchronously and then calls it.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The SDK waits for the user to dismiss the ad before onAdClosed.
	 */
	public void show() {
		loaded = false;
		listener.onAdClosed();
	}
}
