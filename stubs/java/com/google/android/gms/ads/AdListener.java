/*
 * Stand-in for the mobile ads SDK (not served here): the ad events the app listens to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Lacks the SDK's other callbacks, such as onAdFailedToLoad.
     */
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
