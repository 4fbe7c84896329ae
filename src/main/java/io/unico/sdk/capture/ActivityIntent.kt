package io.unico.sdk.capture

import android.app.Activity
import android.content.Intent

/** A capture activity with the intent that starts it. */
class ActivityIntent(private val activity: Activity, private val intent: Intent)
