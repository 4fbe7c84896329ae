/*
 * Checks CrashHandler as the default uncaught-exception handler. register installs it, tells the
 * listeners, and replays the store's pending reports to them. Each later crash goes through the
 * filter, and only an accepted one is reported and sent. In this test both crashes are then handed
 * on to the handler set before register. The @After step restores the handler captured when the
 * test instance was made, so one test cannot leave CrashHandler installed for another.
 */
package io.unico.sdk.capture

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class CrashHandlerTest {
    /**
     * Captured when the test instance is made, before the test body changes the default handler.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restore() = Thread.setDefaultUncaughtExceptionHandler(original)

    private class Report(private val n: String) : CrashReport {
        override fun name() = n
        override fun message(): String? = null
        override fun details(): String? = null
    }

    @Test
    fun replaysStoredReportsThenReportsFilteredCrashesAndChains() {
        val seen = mutableListOf<String>()
        val sent = mutableListOf<String>()
        val chained = mutableListOf<Throwable>()
        // This handler is set before register, so it is the one CrashHandler replaces and later
        // chains both crashes to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> chained.add(e) }
        val handler = CrashHandler(
            object : ExceptionFilter { override fun shouldReport(exception: Throwable) = exception is IllegalStateException },
            listOf(object : CrashListener {
                override fun onInstalled() { seen.add("installed") }
                override fun onCrash(name: String, message: String?, details: String?) { seen.add(name) }
            }),
            object : CrashStore { override fun pendingReports() = listOf<CrashReport>(Report("stored")) },
            object : CrashReportFactory { override fun create(exception: Throwable): CrashReport = Report(exception.javaClass.simpleName) },
            object : CrashSender { override fun send(report: CrashReport) { sent.add(report.name()) } },
        )
        handler.register()
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())
        val kept = IllegalStateException()
        val ignored = RuntimeException()
        handler.uncaughtException(Thread.currentThread(), kept)
        handler.uncaughtException(Thread.currentThread(), ignored)
        // "installed" comes before "stored", so register notifies the listeners before it replays
        // the pending reports.
        assertEquals(listOf("installed", "stored", "IllegalStateException"), seen)
        // A plain RuntimeException fails the filter, so only the IllegalStateException is named
        // and sent.
        assertEquals(listOf("IllegalStateException"), sent)
        assertEquals(listOf<Throwable>(kept, ignored), chained)
    }
}
