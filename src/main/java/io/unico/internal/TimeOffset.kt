package io.unico.internal

/**
 * The offset that ResultPollerTask adds to the ids of one round's results. How it is found no file
 * of this copy shows: the program binds its source; with none bound, asking for it fails.
 */
internal object TimeOffset {
    @Volatile
    private var source: (() -> Long)? = null

    fun bind(source: () -> Long) {
        this.source = source
    }

    fun current(): Long = (source ?: throw IllegalStateException("no time offset source is bound"))()
}
