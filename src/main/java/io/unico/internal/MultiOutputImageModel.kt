/*
 * Runs a TensorFlow Lite interpreter on a bitmap and returns one named result per output spec.
 * Output specs load on a background thread that starts at construction. The interpreter comes from
 * the base class's `interpreterFuture()`, and `onInterpreterReady` replaces the default input size
 * with the model's own. `detect` resizes and converts the bitmap, then hands it to `process`,
 * which fills one buffer per output index, runs the model and decodes each buffer by its spec. Any
 * failure in `process` gives an empty map. The companion builds strings through reflective helpers
 * for `name()`.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import java.lang.reflect.Method
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp

class MultiOutputImageModel(private val context: Context) :
    InterpreterTask<TensorImage, Map<String, ModelOutput>>() {
    /**
     * The load starts as soon as the object is built. Calling `shutdown` right after `submit`
     * still lets the queued task finish, and the thread ends afterwards.
     */
    private val labelsFuture: Future<Map<String, OutputSpec>> = Executors.newSingleThreadExecutor().let { executor ->
        executor.submit(Callable {
            OutputSpecRegistry.load(context)
        }).also { executor.shutdown() }
    }
    /**
     * This default (width 240, height 320) is used until `onInterpreterReady` reads the real input
     * tensor shape.
     */
    var inputSize = Size(240, 320)
        private set

    /**
     * `intern` makes equal results share one string instance.
     */
    override fun name(): String = decode(null, 127, null, "").intern()

    override fun onInterpreterReady(interpreter: Interpreter) {
        super.onInterpreterReady(interpreter)
        // Index 1 of the input shape is taken as the height and index 2 as the width, so the
        // layout is treated as height before width.
        inputSize = interpreter.getInputTensor(0).shape().let {
            Size(it[2], it[1])
        }
    }

    /**
     * The processor is built on each call because `inputSize` may change once the interpreter is
     * ready.
     */
    fun detect(bitmap: Bitmap): Map<String, ModelOutput> {
        val imageProcessor = ImageProcessor.Builder().add(
            ResizeOp(inputSize.height, inputSize.width,
            ResizeOp.ResizeMethod.BILINEAR)
        ).build()
        // A FLOAT32 image makes `load` turn the bitmap pixels into float values.
        val inputImage = TensorImage(DataType.FLOAT32)
        inputImage.load(bitmap)
        return process(imageProcessor.process(inputImage))
    }

    override fun process(inputImage: TensorImage): Map<String, ModelOutput> {
        return runCatching {
            // Each wait is capped at 5 seconds. A timeout throws, `runCatching` catches it, and
            // the call returns an empty map. Because `runCatching` is inline, the `return`s here
            // leave `process` itself.
            val labelsMap = labelsFuture.get(5, TimeUnit.SECONDS) ?: return emptyMap()
            val interpreter = interpreterFuture().get(5, TimeUnit.SECONDS) as? Interpreter ?: return emptyMap()
            // There is one buffer per output index for the interpreter to write into. If two specs
            // share an index, `associate` keeps only the buffer from the last one.
            val zeroInputs = labelsMap.values.associate {
                it.outputIndex() to it.createBuffer()
            }
            // Only the height is compared with `inputSize`, so an image whose height already
            // matches is used as it is.
            val input = if (inputImage.height != inputSize.height) {
                val imageProcessor = ImageProcessor.Builder().add(
                    ResizeOp(
                        inputSize.height, inputSize.width,
                        ResizeOp.ResizeMethod.BILINEAR
                    )
                ).build()
                // `createFrom` builds a new image of the same data type, and that copy is what
                // gets resized.
                TensorImage.createFrom(inputImage, inputImage.dataType).let(imageProcessor::process)
            } else inputImage
            // The model gets one input, the raw buffer of the image. Its outputs fill `zeroInputs`
            // in place, keyed by output index.
            interpreter.runForMultipleInputsOutputs(
                arrayOf(input.tensorBuffer.buffer),
                zeroInputs
            )
            // Every spec's index was put into `zeroInputs` above, so the `!!` lookup finds a
            // buffer. Specs whose `decode` returns null are left out of the result.
            labelsMap.entries
                .mapNotNull { entry ->
                    val outputs = zeroInputs[entry.value.outputIndex()]
                    entry.value.decode(outputs!!)?.let {
                        entry.key to it
                    }
                }.toMap()
        }.getOrDefault(emptyMap())
    }

    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private val charTable: CharArray? = charArrayOf()
        private val charKey = -117652395
        private val decodeFromBytes = true
        private val decodeFromChars = true

        // Looks up a reflective helper once and keeps it in the shared cache.
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            // On a cache hit the stored method is returned. On a miss, `lookup` runs and its
            // result is stored under `key`.
            val cache = ReflectiveClassCache.methodCache
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /**
         * The loops in `decode` that call this never change `state.index` themselves, so they
         * depend on this call, passed the state twice, to move forward.
         */
        private fun stepMethod(): Method = cachedMethod(2141684350) {
            (ReflectiveClassCache.loadClass(2038, 43295.toChar(), 43) as Class<*>)
                .getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
        }

        // Rebuilds an encoded string from the character table, a key and one of the code sources.
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // ISO-8859-1 turns each char into exactly one byte.
            val byteCodes = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charCodes = chars?.toCharArray()
            val state = DecodeState()
            return try {
                var table = charTable
                // Each char in the table is passed through a reflective int-to-char method before
                // use.
                if (table != null) {
                    val mapped = CharArray(table.size)
                    for (index in table.indices) {
                        val method = cachedMethod(940898775) {
                            (ReflectiveClassCache.loadClass(1122, 0.toChar(), 40) as Class<*>)
                                .getMethod(methodName(0, 2, 0), Int::class.javaPrimitiveType)
                        }
                        mapped[index] = method.invoke(null, table[index].code) as Char
                    }
                    table = mapped
                }
                val keyMethod = cachedMethod(-1700943446) {
                    (ReflectiveClassCache.loadClass(2038, 43295.toChar(), 43) as Class<*>)
                        .getMethod(methodName(0, 3, 0), Int::class.javaPrimitiveType)
                }
                // The subtraction key comes from a reflective method applied to `charKey`.
                val key = keyMethod.invoke(null, charKey) as Int
                if (decodeFromBytes) {
                    state.length = byteCodes!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (state.index < state.length) {
                        // Codes are read back to front. With a length of 3, result slot 0 takes
                        // code 2. Each code plus `offset` picks a table char, and `key` is
                        // subtracted from it.
                        result[state.index] = table!![byteCodes[state.length - 1 - state.index] + offset] - key
                        stepMethod().invoke(null, state, state)
                    }
                    return String(result)
                }
                if (decodeFromChars) {
                    state.length = charCodes!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (state.index < state.length) {
                        result[state.index] = table!![charCodes[state.length - 1 - state.index].code - offset] - key
                        stepMethod().invoke(null, state, state)
                    }
                    return String(result)
                }
                state.length = codes!!.size
                val result = CharArray(state.length)
                var index = 0
                while (true) {
                    state.index = index
                    if (index >= state.length) {
                        break
                    }
                    // Unlike the loops above, this loop steps its own index and copies it into
                    // `state.index`.
                    result[index] = table!![codes[state.length - 1 - index] - offset] - key
                    index++
                }
                String(result)
            } catch (e: Throwable) {
                // Reflective calls wrap thrown errors, so the cause is rethrown to bring out the
                // original exception.
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from the name table.
        private fun methodName(countSeed: Int, valueSeed: Byte, indexSeed: Int): String {
            // When `countSeed` is 0, `length` is 1. The loop then writes the single byte `115 -
            // valueSeed` and returns before reading the table.
            var position = indexSeed * 3 + 4
            val length = 1 - countSeed * 3
            var value = 115 - valueSeed
            val table = nameTable
            val result = ByteArray(length)
            val last = length - 1
            if (table == null) {
                value = -value + position
                position++
            }
            var index = 0
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte maps to the char with the same low 8 bits.
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                val step = table!![position]
                position++
                value = -step + value
            }
        }
    }
}
