/*
 * Stand-in for Firebase Analytics, which no registry here serves. Events are only logged locally.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirebaseAnalytics {
    private static final Logger log = LoggerFactory.getLogger(FirebaseAnalytics.class);
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        log.debug("analytics event: " + name + " " + params);
    }
}
