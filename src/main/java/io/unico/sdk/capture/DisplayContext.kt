package io.unico.sdk.capture

/** The [SpannableFactoryAccess] over the registered [SpannableFactory]. */
class DisplayContext(val factory: SpannableFactory) : SpannableFactoryAccess
