package io.unico.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Settings shared by the licence and flow classes: the dispatcher their background jobs run on. */
class ConfigHolder {
    fun dispatcher(): CoroutineDispatcher = Dispatchers.IO
}
