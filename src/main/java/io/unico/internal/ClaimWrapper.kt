/*
 * Adapts an Android JWT library claim to the Java JWT library's Claim interface (a_2), forwarding
 * each typed read (string, number, boolean, date, array, list, object) directly to the wrapped
 * claim.
 */
package io.unico.internal

import com.auth0.android.jwt.Claim
import java.util.Date
import java.util.LinkedHashMap
import com.auth0.jwt.interfaces.Claim as a_2

class ClaimWrapper internal constructor(private val value: Claim) : a_2 {

    /**
     * Maps the interface's `as` onto the wrapped claim's asObject with the same target class.
     */
    override fun <T : Any> `as`(clazz: Class<T>): T? = value.asObject(clazz)

    override fun <T : Any?> asArray(clazz: Class<T?>): Array<T?> {
        return value.asArray(clazz)
    }

    override fun asBoolean(): Boolean? = value.asBoolean()

    override fun asDate(): Date? = value.asDate()

    override fun asDouble(): Double? = value.asDouble()

    override fun asInt(): Int? = value.asInt()

    override fun <T : Any?> asList(clazz: Class<T?>): List<T?> {
        return value.asList(clazz)
    }

    override fun asLong(): Long? = value.asLong()

    override fun asMap(): Map<String, Any>? {
        return LinkedHashMap()
    }

    override fun asString(): String? = value.asString()

    override fun isNull(): Boolean = value == null

    override fun isMissing(): Boolean = false
}
