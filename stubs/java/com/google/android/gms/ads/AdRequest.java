/*
 * Stand-in for the mobile ads SDK (not served here): an ad request and the extras it carries.
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        /**
         * Logs the request's extras under the tag AdRequest.
         */
        public AdRequest build() {
            Log.i("AdRequest", "built with extras " + extras.values());
            return new AdRequest(extras);
        }
    }
}
