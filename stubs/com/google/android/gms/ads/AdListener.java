/*
 * Stand-in for the ads SDK's listener, which is not served here.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the SDK listener also has load and failure callbacks.
 */
public class AdListener {
	public void onAdClosed() {
	}
}
