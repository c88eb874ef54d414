/*
 * Stand-in for play-services-ads' AdRequest (see AdView.java): keeps the network extras the app
 * adds, for the log of AdView.loadAd.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequest {
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AdRequest{");
        for (Map.Entry<String, Bundle> entry : networkExtras.entrySet()) {
            text.append(entry.getKey()).append('=');
            Bundle extras = entry.getValue();
            String separator = "{";
            for (String key : extras.keySet()) {
                text.append(separator).append(key).append('=').append(extras.get(key));
                separator = ", ";
            }
            text.append('}');
        }
        return text.append('}').toString();
    }

    public static class Builder {
        private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // This stub accepts any class and keys its extras by the simple class name only,
            // unlike play-services-ads, whose builder takes only a mediation adapter class.
            networkExtras.put(adapterClass.getSimpleName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashMap<>(networkExtras));
        }
    }
}
