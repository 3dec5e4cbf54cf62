// Stand-in for the Google Places SDK (com.google.android.libraries.places), which cannot be had here;
// it makes no outside call.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
