package io.unico.sdk.capture

import java.util.Date

/** The SDK's error logger (see EventLogger): set up once, then logs failures with their time. */
interface ILogger {
    fun initialize()

    fun log(message: String, throwable: Throwable, date: Date)
}
