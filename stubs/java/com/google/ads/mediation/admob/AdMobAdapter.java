/*
 * Stand-in for the mobile ads SDK (not served here): the key under which a request carries its
 * extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
