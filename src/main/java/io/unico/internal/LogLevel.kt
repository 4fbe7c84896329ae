package io.unico.internal

/** How much the SDK logs: DEFAULT (events only), MESSAGE (plus messages) or DETAIL (everything). */
enum class LogLevel {
    DEFAULT,
    MESSAGE,
    DETAIL;

    /** Whether a logger set to this level keeps an entry of [level]. */
    fun allows(level: LogLevel): Boolean = level.ordinal <= ordinal

    companion object {
        /** The level named [name] (case ignored), or null for an unknown name. */
        @JvmStatic
        fun fromName(name: String?): LogLevel? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
