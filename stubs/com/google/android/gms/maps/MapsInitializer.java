/*
 * Stands in for the Google Maps SDK, which no registry here serves and which renders through
 * Google Play services: it keeps the map's state and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
