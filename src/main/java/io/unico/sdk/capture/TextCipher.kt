package io.unico.sdk.capture

import android.content.Context
import kotlin.collections.listOf

class TextCipher(context: Context) {

    // The modules have to be registered before the backend is resolved lazily.
    init {
        ServiceLocator.loadModules(listOf<ServiceModule>(StorageModule.create(context), CipherModule.create(context)))
    }

    private val backend = lazy(CipherProvider)

    fun decrypt(value: String): String = backend.value.decrypt(value)

    fun store(iv: String, value: String) {
        backend.value.store(iv, value)
    }

    fun load(iv: String, value: String): String = backend.value.load(iv, value)
}
