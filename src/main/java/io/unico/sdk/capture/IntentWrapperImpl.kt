package io.unico.sdk.capture

import android.content.Intent

/** The [IntentWrapper] over the intent the SDK was started with. */
class IntentWrapperImpl(private val intent: Intent) : IntentWrapper
