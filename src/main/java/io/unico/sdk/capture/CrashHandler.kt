/*
 * Captures uncaught exceptions for the whole process once register has swapped this handler in as
 * the default. On each crash the filter decides whether the factory builds a report, which is sent
 * and then passed to every listener. Whether or not it was reported, the exception is always
 * handed on to the handler that was installed before. Reports held in the store are replayed to
 * listeners when register runs.
 */
package io.unico.sdk.capture

public class CrashHandler(
    private val filter: ExceptionFilter,
    private val listeners: List<CrashListener>,
    private val leftProvider: CrashStore,
    private val converter: CrashReportFactory,
    private val reporter: CrashSender
) : Thread.UncaughtExceptionHandler {

    /**
     * Stays null until register runs, and also when no default handler existed before; then
     * uncaughtException stops after reporting.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    // Installs this handler as the default one, keeping the previous handler to chain to,
    // then replays the stored reports to every listener.
    public fun register() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        for (listener in listeners) {
            listener.onInstalled()
        }
        // Listeners get onInstalled before any replayed report.
        val snapshot = leftProvider.pendingReports()
        val iter = snapshot.iterator()
        while (iter.hasNext()) {
            val left = iter.next()
            for (listener in listeners) {
                listener.onCrash(left.name(), left.message(), left.details())
            }
        }
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        if (filter.shouldReport(exception)) {
            val formatted = converter.create(exception)
            reporter.send(formatted)
            for (listener in listeners) {
                listener.onCrash(formatted.name(), formatted.message(), formatted.details())
            }
        }
        // Runs last, after sending and notifying, so the earlier handler still sees filtered-out
        // exceptions too.
        previousHandler?.uncaughtException(thread, exception)
    }
}
