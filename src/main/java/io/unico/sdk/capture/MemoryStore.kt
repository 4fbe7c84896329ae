/*
 * Keeps objects by path in one process-wide hash map, and getInstance hands Java callers that same
 * object.
 */
package io.unico.sdk.capture

import java.util.HashMap

object MemoryStore : ObjectStore {

    private val values = HashMap<String, Any>()

    @JvmStatic
    fun getInstance(): MemoryStore {
        return this
    }

    override fun write(path: String, obj: Any) {
        values[path] = obj
    }

    /**
     * A path never written reads back as null.
     */
    override fun read(path: String): Any? {
        return values[path]
    }

}
