/*
 * Stands in for the Google Maps SDK, which no registry here serves and which renders through
 * Google Play services: it keeps the map's state and draws nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
