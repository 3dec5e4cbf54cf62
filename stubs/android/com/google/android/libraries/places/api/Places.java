// Stand-in for the Google Places SDK (com.google.android.libraries.places), which cannot be had here.
// initialize only records that it was called; nothing talks to Google.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public class Places {

    private static boolean initialized;

    public static void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
