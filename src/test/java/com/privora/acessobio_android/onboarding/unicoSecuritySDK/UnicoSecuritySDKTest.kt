/*
 * Checks that UnicoSecuritySDK's device info pairs the device's secure Android ID with the
 * location manager's last GPS fix. Both values are planted in Robolectric before the call.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UnicoSecuritySDKTest {

    @Test
    fun getDeviceInfoReturnsDeviceIdAndLastKnownLocation() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -23.5505
            longitude = -46.6333
            time = System.currentTimeMillis()
        }
        // The shadow manager returns this fix as the GPS provider's last known location, so its
        // two coordinates are what the latitude and longitude asserts expect.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)

        // Dispatchers.Unconfined inside runBlocking lets the suspending call finish on the test
        // thread before the asserts run.
        val info = runBlocking { UnicoSecuritySDK(app, Dispatchers.Unconfined).getDeviceInfo() }

        assertEquals("a1b2c3d4e5f60708", info.id)
        // The 1e-9 delta compares the doubles without needing bit-exact equality.
        assertEquals(-23.5505, info.geolocation.latitude, 1e-9)
        assertEquals(-46.6333, info.geolocation.longitude, 1e-9)
    }
}
