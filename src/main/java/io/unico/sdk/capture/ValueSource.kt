package io.unico.sdk.capture

/** Gives a value; null when there is none. */
interface ValueSource<T> {
    fun value(): T?

    companion object {
        /** The source a request names when it names none (ExpiringPayloadEncoder); it holds no value. */
        val DEFAULT: ValueSource<String> = object : ValueSource<String> {
            override fun value(): String? = null
        }
    }
}
