/*
 * Stand-in for the Google Mobile Ads consent library (com.google.ads.consent), which no registry
 * here serves. Only what the app calls. No consent is ever given: nothing here collects one.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
