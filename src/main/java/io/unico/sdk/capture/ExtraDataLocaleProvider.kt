package io.unico.sdk.capture

/** The [setTextLocale] that [getColorBackgroundBottomDocument] registers; callers use no members of it. */
internal object ExtraDataLocaleProvider : setTextLocale
