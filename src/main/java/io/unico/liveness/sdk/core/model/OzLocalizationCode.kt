package io.unico.liveness.sdk.core.model

import java.util.Locale

/** A language of the liveness screens, with the [locale] its texts are read in. */
enum class OzLocalizationCode(val locale: Locale) {
    /** Portuguese (Brazil). */
    PT(Locale.forLanguageTag("pt-BR"))
}
