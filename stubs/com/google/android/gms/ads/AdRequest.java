/*
 * Stand-in for the ads SDK's request, which is not served here. It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		/**
		 * The device id is dropped; the SDK builder keeps it so that device receives test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
