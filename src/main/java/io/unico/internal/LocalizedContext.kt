package io.unico.internal

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** This context with its texts in [locale]; without a locale, this context. */
fun Context.getLocalizedContext(locale: Locale?): Context {
    locale ?: return this
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return createConfigurationContext(configuration)
}
