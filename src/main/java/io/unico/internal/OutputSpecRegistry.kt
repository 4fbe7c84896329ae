package io.unico.internal

import android.content.Context

/**
 * The output specs of MultiOutputImageModel's model, by output name. Which outputs the model has
 * and how each is read no file of this copy shows: the program that ships the model binds its
 * loader here; with none bound, [load] fails and the model gives no outputs.
 */
object OutputSpecRegistry {
    @Volatile
    private var loader: ((Context) -> Map<String, OutputSpec>)? = null

    fun bind(loader: (Context) -> Map<String, OutputSpec>) {
        this.loader = loader
    }

    fun load(context: Context): Map<String, OutputSpec> =
        (loader ?: throw IllegalStateException("no output spec loader is bound"))(context)
}
