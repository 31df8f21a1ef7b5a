// Stand-in for Google Mobile Ads' AdView: the ad service can't be had here. The app only declares a field of it.
package com.google.android.gms.ads;

/**
 * Not a View, unlike the library's.
 */
public class AdView {
}
