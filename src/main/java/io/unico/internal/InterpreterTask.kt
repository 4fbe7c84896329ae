package io.unico.internal

import io.unico.liveness.sdk.core.NativeLibWrapper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.tensorflow.lite.Interpreter

/**
 * A TFLite model that turns an input of type I into an output of type O. The interpreter of the
 * model named by name() is loaded once, in the background, through the SDK's native library; the
 * subclasses wait for it (interpreterFuture().get(..)) before they run it.
 */
abstract class InterpreterTask<I, O> {

    private val interpreter: Future<Interpreter?> by lazy {
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(Callable<Interpreter?> {
            NativeLibWrapper.loadInterpreter(name()).also { onInterpreterReady(it) }
        }).also { executor.shutdown() }
    }

    /** The model's name (its asset). */
    abstract fun name(): String

    /** Runs the model on the input. */
    abstract fun process(input: I): O

    fun interpreterFuture(): Future<Interpreter?> = interpreter

    /** Called once the interpreter is loaded, before anyone gets it. */
    open fun onInterpreterReady(interpreter: Interpreter) {}
}
