package io.unico.sdk.capture

import android.location.Geocoder
import android.location.LocationManager

/** Where the session's location comes from: the location service and a geocoder. */
class LocationDataSource(val locationManager: LocationManager, val geocoder: Geocoder)
