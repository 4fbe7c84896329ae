package io.unico.sdk.capture

/**
 * Calls a method of the SDK by its key, as [SdkLoader] does: the key 953964736 (check -953964736)
 * is [CaptureModuleDefinitions]'s module factory, which takes a context and a name and answers the
 * module. No file shows a method under any other key.
 */
internal object MethodDispatcher {
    @JvmStatic
    fun dispatch(args: Array<Any>, key: Int, check: Int, salt: Int): Any? = when (key) {
        953964736 -> CaptureModuleDefinitions.dispatchDisplayHint(arrayOf<Any?>(*args), key, check, salt)
        else -> throw IllegalArgumentException("no method under key $key in this copy")
    }
}
