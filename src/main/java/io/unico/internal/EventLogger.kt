/*
 * Collects the library's text log lines and events and hands them to background threads. Text
 * lines wait in a queue for a file-writer thread, which appends one timestamped line each. Events
 * wait in a second queue that two uploader threads drain in batches through the SDK service.
 * log(tag, message) feeds both queues. The analytics log() and addEvent() only queue events, and
 * each event is stamped with sessionId, contextId and referenceId as they are when the event is
 * built. Several string constants are rebuilt at run time by decoder routines that call
 * reflectively loaded methods, kept in a shared cache.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.logging.OzLogging
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.text.DateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.Pair
import kotlin.Unit
import kotlin.concurrent.thread

/**
 * Being an object, the first access runs init, so the writer thread and both uploader threads
 * exist before any caller can queue a line or an event.
 */
internal object EventLogger {

    // 0xbdddef6c2e9b5d72 as a signed long
    private const val STREAM_KEY_MASK = -0x42221093d164a28eL

    // lookup table for decodeMethodName
    private val methodNameTable: ByteArray? = byteArrayOf()

    /**
     * Its code is passed to the cached table method in xorDecode, and the Char returned gives the
     * grid width used there.
     */
    private val pairCipherKey: Char = '\u0f1c'
    /**
     * Source for xorDecode's grid: each entry is mapped through a reflective call before use.
     */
    private val pairCipherTable: CharArray = charArrayOf()
    /**
     * This and the next two constants are each XORed with STREAM_KEY_MASK and folded into every
     * output char of keyStreamDecode.
     */
    private val streamKeyChar: Char = '\u5d72'
    private val streamKeyLong: Long = -4708473917483442834L
    private val streamKeyInt: Int = 781933938

    /**
     * Read at the moment each event is created, so a later change does not touch events already
     * queued.
     */
    var referenceId: String? = null

    var contextId: String? = null

    /**
     * Kept so restartLogWriter can interrupt and join the current writer; it is null between that
     * stop and the next start.
     */
    private var logWriterThread: Thread? = null

    /**
     * Formats the prefix of each file line with a short date and a medium time in the default
     * locale.
     */
    val dateFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)

    /**
     * Unbounded, so put() from log() never blocks the caller; only the writer thread takes from
     * it.
     */
    private val logQueue: LinkedBlockingQueue<Pair<String, String>> = LinkedBlockingQueue()

    /** The lines waiting for the log file (tag or text, message); LogWriterTask drains the same queue. */
    internal val logs: LinkedBlockingQueue<Pair<String, String>> get() = logQueue
    /**
     * Filled by log() and addEvent() and drained by the uploader threads started in init.
     */
    private val eventQueue: LinkedBlockingQueue<LogEvent> = LinkedBlockingQueue()

    var logging: OzLogging = OzLogging()

    /**
     * addEvent() drops events whose level this setting does not allow, unless forceAddLog is set;
     * the analytics log() does not consult it.
     */
    var minimumLevel: LogLevel = LogLevel.DEFAULT

    /**
     * One random id per process unless a caller replaces it, and copied into every event built
     * afterwards.
     */
    var sessionId: String = UUID.randomUUID().toString()

    init {
        startLogWriter()
        // take() blocks until at least one event exists, then drainTo() moves everything else
        // queued into the same list, so one upload call carries the whole backlog.
        thread(
            name = keyStreamDecode(
                TextUtils.getTrimmedLength("").toChar(), "", "", TextUtils.indexOf("", "") - 609531352, ""
            ).intern()
        ) {
            while (true) {
                val events = mutableListOf(eventQueue.take())
                eventQueue.drainTo(events)
                // uploadEvents blocks until the service answers, so this thread sends one batch at
                // a time while new events pile up for the next batch.
                uploadEvents(events)
            }
        }
        // Runs the same loop on the same queue, so the two threads compete and each event is taken
        // by only one of them.
        thread(
            name = keyStreamDecode(
                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(), "", "", 2043746340 - Color.red(0), ""
            ).intern()
        ) {
            while (true) {
                val events = mutableListOf(eventQueue.take())
                eventQueue.drainTo(events)
                uploadEvents(events)
            }
        }
    }

    private fun startLogWriter() {
        // Color.alpha(0) is 0, so the name length is 18; for any positive uptime compareToZero
        // returns 1 and the shift is 40.
        val length = 18 - Color.alpha(0)
        val uptime = SystemClock.uptimeMillis()
        val shift = (41 - compareToZero(uptime)).toByte()
        logWriterThread = thread(name = xorDecode(length, "", shift).intern()) {
            try {
                while (true) {
                    // take() blocks while the queue is empty, and an interrupt from
                    // restartLogWriter makes it throw InterruptedException, which ends the loop.
                    val (tag, message) = logQueue.take()
                    // Only InterruptedException is caught, so any other exception raised while
                    // appending ends the writer thread.
                    LogFiles.logFile().appendText("${dateFormat.format(Date())} $tag $message\n")
                }
            } catch (e: InterruptedException) {
                // stopped by restartLogWriter
            }
        }
    }

    fun restartLogWriter() {
        val writer = logWriterThread
        // The field is cleared before the old thread is stopped, so it never points at a thread
        // that is shutting down.
        logWriterThread = null
        if (writer != null) {
            writer.interrupt()
            // join() waits until the old writer has left its loop, so none of its writes can land
            // in the file after the delete below.
            writer.join()
        }
        // A failed delete is ignored. Lines still queued stay in logQueue, and the new writer puts
        // them into the fresh file.
        runCatching { LogFiles.logFile().delete() }
        startLogWriter()
    }

    /**
     * Reads the whole file in one piece. Any failure along the way, such as a missing file or an
     * unknown charset name, gives an empty string.
     */
    fun readLogFile(): String = runCatching {
        val bytes = LogFiles.logFile().readBytes()
        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
        val charsetName = xorDecode(
            compareToZero(realtimeNanos) + 4, "", (AndroidCharacter.getMirror('0').code - 33).toByte()
        ).intern()
        String(bytes, Charset.forName(charsetName))
    }.getOrDefault("")

    private fun uploadEvents(events: List<LogEvent>): Boolean {
        // A capacity-1 queue turns the listener callback into a blocking result. take() waits
        // until onSuccess or onError puts a value, and if neither is called this thread stays
        // blocked.
        val queue: ArrayBlockingQueue<Boolean> = ArrayBlockingQueue(1)
        OzLivenessSDK.service.uploadEvents(
            events,
            object : StatusListener<Unit> {

                override fun onSuccess(response: Unit) = queue.put(true)

                override fun onError(error: OzException) = queue.put(false)
            })
        return queue.take()
    }

    fun logDetail(message: String? = null, detail: LogEvent.Payload.Detail? = null) {
        // Goes through addEvent, so a DETAIL event is kept only if minimumLevel allows
        // LogLevel.DETAIL.
        addEvent(LogEvent.Type.DETAIL, LogEvent.Payload(message = message, detail = detail))
    }

    /** Queues an analytics event (SDK start); its type is the entry's type key. */
    fun logEvent(type: AnalyticsEvent.Type, params: AnalyticsEvent.Params) {
        // Forwards the type with a null payload, so the queued JSON describes the type only.
        log(type, null)
    }

    /** Queues an analytics event with its payload, whatever the log level; the payload travels as JSON. */
    fun log(type: AnalyticsEvent.Type, payload: AnalyticsEvent.Payload?, timestamp: Long? = null) {
        // The whole AnalyticsEvent becomes the message text of an ordinary LogEvent payload.
        val json = getGson().toJson(AnalyticsEvent(type = type, payload = payload))
        // The type key here is the enum name, not a LogEvent.Type key, and no level check is made,
        // so this event is always queued.
        val event = LogEvent(
            UUID.randomUUID().toString(), timestamp ?: System.currentTimeMillis(), type.name,
            LogEvent.Payload(message = json), sessionId, contextId, referenceId
        )
        // The observer gets the text form before the event is queued, and only if one is set.
        logging.journalObserver?.update(event.toString())
        eventQueue.put(event)
    }

    private fun addEvent(
        type: LogEvent.Type,
        payload: LogEvent.Payload,
        timestamp: Long? = null,
        forceAddLog: Boolean = false
    ) {
        // Each event gets a fresh random id; the time defaults to now in epoch milliseconds.
        val id = UUID.randomUUID().toString()
        val time = timestamp ?: System.currentTimeMillis()
        val event = LogEvent(id, time, type.key, payload, sessionId, contextId, referenceId)
        // Maps the event's type key to a level: the MESSAGE key gives MESSAGE, the DETAIL key
        // gives DETAIL, and any other key gives DEFAULT.
        val level = when (event.typeKey) {
            LogEvent.Type.MESSAGE.key -> LogLevel.MESSAGE
            LogEvent.Type.DETAIL.key -> LogLevel.DETAIL
            else -> LogLevel.DEFAULT
        }

        // allows() on minimumLevel decides whether the event is kept. Dropped events reach neither
        // the observer nor the upload queue.
        if (forceAddLog || minimumLevel.allows(level)) {
            logging.journalObserver?.update(event.toString())
            eventQueue.put(event)
        }
    }

    // regular funnel for logging to be added to the library logs
    fun log(tag: String, message: String) {
        // Thread.toString() gives the thread's name, priority and group, so file lines and events
        // from different threads can be told apart.
        val thread = "${Thread.currentThread()}"
        // The timeouts shifted right by 16 add 0 whenever they are below 65536 ms, so the length
        // and shift stay fixed on usual settings.
        val separator = xorDecode(
            (ViewConfiguration.getLongPressTimeout() shr 16) + 2,
            "",
            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 53).toByte()
        ).intern()
        val text = "$thread$separator$message"
        // the value is not used
        logging.allowDefaultLogging

        // The file gets the thread-prefixed text only when file logging is enabled; event
        // recording below does not depend on this flag.
        if (logging.allowFileLogging) {
            logQueue.put(Pair(tag, text))
        }

        val customTag = keyStreamDecode(
            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 30160).toChar(),
            "",
            "",
            ViewConfiguration.getPressedStateDuration() shr 16,
            ""
        ).intern()
        // Lines whose tag equals the decoded tag go only to the file. Every other tag also becomes
        // a MESSAGE event, which is still subject to minimumLevel.
        if (tag != customTag) {
            addEvent(LogEvent.Type.MESSAGE, LogEvent.Payload(message = text))
        }
    }

    // reflective calls report the target's own failure instead of the wrapper
    private inline fun <T> unwrapped(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // Method.invoke wraps a failure inside the target in InvocationTargetException, so
            // rethrowing the cause surfaces the real exception. An exception with no cause is
            // rethrown as it is.
            throw e.cause ?: e
        }

    // resolves a decoder method once and keeps it in the shared cache
    private inline fun cachedMethod(id: Int, resolve: () -> Method): Method {
        val cache = CipherRuntime.methodCache
        var method = cache[id]
        // The check and the store are not atomic, so two threads may both resolve the same id;
        // each later call reuses the stored Method.
        if (method == null) {
            method = resolve()
            cache[id] = method
        }
        return method as Method
    }

    private fun compareToZero(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    /**
     * NaN fails both comparisons and so yields -1, like the Float version below.
     */
    private fun compareToZero(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    // restores a string stored as substituted character pairs
    private fun xorDecode(length: Int, text: String, shift: Byte): String {
        // text must have at least length chars, or the indexing below throws.
        val chars = text.toCharArray()
        val state = PairCipherState()
        val source = pairCipherTable
        val table = CharArray(source.size) { i ->
            unwrapped {
                cachedMethod(-857155057) {
                    val classId = 1644 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val timeout = ViewConfiguration.getZoomControlsTimeout()
                    (CipherRuntime.loadClass(
                        classId, compareToZero(degrees).toChar(), 48 - compareToZero(timeout)
                    ) as Class<*>).getMethod(decodeMethodName(-1, 0, 0), Int::class.java)
                }.invoke(null, source[i].code) as Char
            }
        }
        // This uses the same cache id as the table lookup, so the resolve block runs here only if
        // the table loop ran no times, that is, if pairCipherTable is empty.
        val width = unwrapped {
            cachedMethod(-857155057) {
                val classId = (ViewConfiguration.getEdgeSlop() shr 16) + 1644
                val realtime = SystemClock.elapsedRealtime()
                (CipherRuntime.loadClass(
                    classId,
                    (compareToZero(realtime) - 1).toChar(),
                    47 - ExpandableListView.getPackedPositionType(0L)
                ) as Class<*>).getMethod(decodeMethodName(-1, 0, 0), Int::class.java)
            }.invoke(null, pairCipherKey.code) as Char
        }
        // The grid is square with side size, and cell (row, column) lives at row * size + column.
        val size = width.code

        val out = CharArray(length)
        val evenLength: Int
        // With an odd length the last char is decoded alone by subtracting shift; for example,
        // length 5 gives pairs at 0 and 2 and a single char at 4.
        if (length % 2 != 0) {
            evenLength = length - 1
            out[evenLength] = (chars[evenLength].code - shift).toChar()
        } else {
            evenLength = length
        }

        if (evenLength > 1) {
            state.position = 0
            while (state.position < evenLength) {
                val position = state.position
                val first = chars[position]
                state.first = first
                val second = chars[position + 1]
                state.second = second
                // A pair of equal chars is not looked up in the grid: each char just has shift
                // subtracted, so 'x','x' with shift 40 gives two chars of code 80.
                if (first != second) {
                    // The reflective call receives state and size. After it, the code reads
                    // firstRow, firstColumn, secondRow and secondColumn from state.
                    val column = unwrapped {
                        cachedMethod(446616814) {
                            val realtime = SystemClock.elapsedRealtime()
                            (CipherRuntime.loadClass(
                                compareToZero(realtime) + 199,
                                (513 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                30 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java
                            )
                        }.invoke(
                            null,
                            state, state, size,
                            state, state, size,
                            state, state, size,
                            state, state, size,
                            state
                        ) as Int
                    }
                    val firstColumn = state.firstColumn
                    // Same-column case: the first char's cell index comes from a second reflective
                    // call, and the second char uses secondRow with firstColumn.
                    if (column == firstColumn) {
                        val row = unwrapped {
                            cachedMethod(132651881) {
                                (CipherRuntime.loadClass(
                                    KeyEvent.getDeadChar(0, 0) + 1917,
                                    TextUtils.getTrimmedLength("").toChar(),
                                    93 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>).getMethod(
                                    decodeMethodName(-1, 0, 2),
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Int::class.java, Any::class.java
                                )
                            }.invoke(
                                null,
                                state, state, size, size,
                                state, state, size, size,
                                state, size, state
                            ) as Int
                        }
                        val secondIndex = state.secondRow * size + state.firstColumn
                        out[state.position] = table[row]
                        out[state.position + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Different rows: each char takes its own cell. With size 5, row 1 and
                        // column 2 give index 7.
                        if (firstRow != secondRow) {
                            val secondIndex = secondRow * size + state.secondColumn
                            out[state.position] = table[firstRow * size + firstColumn]
                            out[state.position + 1] = table[secondIndex]
                        } else {
                            // Same-row case: both columns move one step left and wrap, so with
                            // size 5 column 0 becomes 4. The outputs then use the columns
                            // crosswise: the first char gets the shifted second column.
                            state.secondColumn = (state.secondColumn + size - 1) % size
                            state.firstColumn = (firstColumn + size - 1) % size
                            out[state.position] = table[firstRow * size + state.secondColumn]
                            out[state.position + 1] = table[secondRow * size + state.firstColumn]
                        }
                    }
                } else {
                    out[position] = (first.code - shift).toChar()
                    out[position + 1] = (second.code - shift).toChar()
                }
                state.position += 2
            }
        }

        // Every output char is XORed with 0x359a, including the lone odd char and the equal pairs.
        for (i in 0 until length) {
            out[i] = (out[i].code xor 0x359a).toChar()
        }
        return String(out)
    }

    // restores a string stored with a running key stream
    private fun keyStreamDecode(seed: Char, keyText: String, ivText: String, shift: Int, data: String): String {
        // The output has exactly as many chars as data; keyText and ivText are only working
        // material.
        val chars = data.toCharArray()
        val iv = ivText.toCharArray()
        val key = keyText.toCharArray()
        val state = StreamCipherState()
        // Needs ivText of at least 1 char and keyText of at least 3. Once data reaches 4 chars,
        // iv[index % 4] needs 4 iv chars.
        iv[0] = (iv[0].code xor seed.code).toChar()
        // shift.toChar() keeps only the low 16 bits of shift, and the sum wraps to 16 bits as
        // well.
        key[2] = (key[2].code + shift.toChar().code).toChar()
        val out = CharArray(chars.size)
        state.index = 0
        while (state.index < chars.size) {
            val keyIndex = unwrapped {
                cachedMethod(1492673220) {
                    val classId = AndroidCharacter.getMirror('0').code - 16
                    val length = PointF.length(0.0f, 0.0f)
                    (CipherRuntime.loadClass(
                        classId,
                        (12030 - compareToZero(length)).toChar(),
                        View.combineMeasuredStates(0, 0) + 34
                    ) as Class<*>).getMethod("", Any::class.java)
                }.invoke(null, state) as Int
            }
            val ivIndex = unwrapped {
                cachedMethod(620730065) {
                    (CipherRuntime.loadClass(
                        1879 - ImageFormat.getBitsPerPixel(0),
                        View.combineMeasuredStates(0, 0).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 37
                    ) as Class<*>).getMethod(decodeMethodName(-1, 0, 11), Any::class.java)
                }.invoke(null, state) as Int
            }
            // The current iv char, scaled by 32718, goes with the key char into the call below.
            // Its return value is ignored, and state.value is read afterwards.
            val mixed = iv[state.index % 4].code * 32718
            val keyChar = key[keyIndex]
            unwrapped {
                cachedMethod(-1136335441) {
                    (CipherRuntime.loadClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 107,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 54
                    ) as Class<*>).getMethod("", Any::class.java, Int::class.java, Int::class.java)
                }.invoke(null, state, mixed, keyChar.code)
            }
            // The char from the two-int call replaces key[ivIndex], and iv[ivIndex] takes
            // state.value, so every later position depends on what came before.
            val nextMixed = iv[ivIndex].code * 32718
            val nextKeyChar = key[keyIndex]
            val replacement = unwrapped {
                cachedMethod(1781493585) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    (CipherRuntime.loadClass(
                        compareToZero(timeout) + 337,
                        (29362 - compareToZero(fraction)).toChar(),
                        41 - KeyEvent.keyCodeFromString("")
                    ) as Class<*>).getMethod("", Int::class.java, Int::class.java)
                }.invoke(null, nextMixed, nextKeyChar.code) as Char
            }
            key[ivIndex] = replacement
            iv[ivIndex] = state.value
            val value = state.value
            val index = state.index
            // The data char is XORed with state.value and the three masked constants. The int and
            // char forms are truncated to 32 and 16 bits first, and toInt().toChar() keeps the low
            // 16 bits of the result.
            out[index] = (value.code.toLong() xor chars[index].code.toLong()
                xor (streamKeyLong xor STREAM_KEY_MASK)
                xor (streamKeyInt.toLong() xor STREAM_KEY_MASK).toInt().toLong()
                xor (streamKeyChar.code.toLong() xor STREAM_KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        return String(out)
    }

    // builds the names of the decoder methods looked up by reflection
    private fun decodeMethodName(start: Int, count: Int, seed: Int): String {
        var index = start + 4
        // Output length is count * 3 + 1. With count 0 the first byte is written and returned
        // before the table is read.
        val length = count * 3 + 1
        val table = methodNameTable
        var value = seed + 98
        val out = ByteArray(length)
        val last = length - 1
        var position = 0
        // Without a table the starting byte comes from the index and the last position instead of
        // from seed.
        if (table == null) {
            value = index + -last
        }
        while (true) {
            index++
            out[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has length chars.
                return String(out, Charsets.ISO_8859_1)
            }
            // Each later byte is the previous value minus the next table entry. The first entry
            // read is at start + 5, so the table must reach start + 4 + last.
            val step = table!![index]
            position++
            value += -step
        }
    }
}
