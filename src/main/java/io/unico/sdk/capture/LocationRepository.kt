package io.unico.sdk.capture

/** The session's location, over a [LocationDataSource]. */
class LocationRepository(val dataSource: LocationDataSource)
