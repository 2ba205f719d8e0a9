/*
 * Stand-in for the ad consent SDK (not served here): what the user agreed to.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
