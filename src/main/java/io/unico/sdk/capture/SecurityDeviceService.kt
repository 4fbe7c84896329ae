/*
 * Builds a Device snapshot from the platform on each getDevice call: the secure Android id, plus
 * the most recent cached location across the enabled providers. No new fix is requested or waited
 * for, so the coordinates are only as fresh as the newest fix some provider already holds.
 */
package io.unico.sdk.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Process
import android.provider.Settings

/**
 * Reads what the device itself reports: its id (Settings.Secure.ANDROID_ID) and its last known
 * location (LocationManager). Without a location permission or a last fix, latitude and
 * longitude are NaN.
 */
class SecurityDeviceService(private val context: Context) {

    fun getDevice(): Device = Device(readDeviceId(), readLocation())

    class Device(private val id: String, private val location: Coordinates) {
        fun deviceId(): String = id
        fun location(): Coordinates = location
    }

    class Coordinates(private val latitude: Double, private val longitude: Double) {
        fun latitude(): Double = latitude
        fun longitude(): Double = longitude
    }

    /**
     * ANDROID_ID may come back null, and then the id is an empty string rather than null.
     */
    private fun readDeviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @SuppressLint("MissingPermission")
    private fun readLocation(): Coordinates {
        // Either fine or coarse permission is enough to try reading a location.
        val granted = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).any {
            context.checkPermission(it, Process.myPid(), Process.myUid()) ==
                PackageManager.PERMISSION_GRANTED
        }
        // The service lookup can give null, which takes the same NaN path as a missing permission.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (!granted || manager == null) {
            return Coordinates(Double.NaN, Double.NaN)
        }
        var newest: Location? = null
        // Only enabled providers are asked. A provider that throws SecurityException or has no
        // cached fix is skipped.
        for (provider in manager.getProviders(true)) {
            val fix = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } ?: continue
            // Keeps the fix with the largest time. For example, fixes at 1000 and 2000 give 2000,
            // and on equal times the provider listed first stays.
            if (newest == null || fix.time > newest.time) {
                newest = fix
            }
        }
        return if (newest != null) {
            Coordinates(newest.latitude, newest.longitude)
        } else {
            Coordinates(Double.NaN, Double.NaN)
        }
    }
}
