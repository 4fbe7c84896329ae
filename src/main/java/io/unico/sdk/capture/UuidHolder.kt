/*
 * Creates a random UUID string on the first call and returns that same string on each later call
 * on this instance.
 */
package io.unico.sdk.capture

import java.util.UUID

class UuidHolder {
    private var cachedUuid: String? = null

    fun getUuid(): String {

        return cachedUuid
            ?: UUID.randomUUID().toString().also {
                cachedUuid = it
            }

    }
}
