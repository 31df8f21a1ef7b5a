// Stand-in for Google Mobile Ads' AdListener: the ad service can't be had here. Called members only.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
