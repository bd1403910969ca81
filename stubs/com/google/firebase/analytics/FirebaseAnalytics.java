// Stand-in for Firebase Analytics, which no registry here serves. It sends nothing: each call goes to
// the Android log under the tag "FirebaseAnalytics" with all its arguments, so a run shows what the
// service received.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * Only five of the real Param names exist here; the real class defines many more, and the real
     * FirebaseAnalytics also has an Event class that this stub lacks.
     */
    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String ITEMS = "items";
    }

    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private FirebaseAnalytics() {
    }

    /**
     * The context argument is ignored in this stub, while the real getInstance uses it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + format(params));
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public void setDefaultEventParameters(Bundle parameters) {
        Log.i(TAG, "setDefaultEventParameters " + format(parameters));
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        Log.i(TAG, "setConsent " + consentSettings);
    }

    // A Bundle's whole contents, keys sorted, nested Bundles and arrays of them included.
    private static String format(Object value) {
        StringJoiner joiner;
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            joiner = new StringJoiner(", ", "{", "}");
            for (String key : new TreeSet<>(bundle.keySet())) {
                joiner.add(key + "=" + format(bundle.get(key)));
            }
        } else if (value instanceof Object[]) {
            joiner = new StringJoiner(", ", "[", "]");
            for (Object element : (Object[]) value) {
                joiner.add(format(element));
            }
        } else {
            return String.valueOf(value);
        }
        return joiner.toString();
    }
}
