/*
 * Drives one ActionDetector through two frames under its POSITION rules. The face-size readings
 * add up across frames and are judged against 0.5, and the acceptance moves the detector on to its
 * ACTION phase.
 */
package io.unico.internal

import android.graphics.Bitmap
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The positioning decision: a face is accepted once its accumulated size passes the rule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FrameEvaluationTest {

    @Test
    fun faceIsAcceptedOnceItsSizeAddsUp() = runBlocking {
        // With CUMULATIVE_FIRST the readings add up across frames: the second frame's 0.4 alone
        // would fall under 0.5, yet that frame is accepted.
        val faceSize = TrackedMetric("face_size", listOf(Aggregation.CUMULATIVE_FIRST))
        val detector = ActionDetector(
            OzAction.Smile,
            listOf(faceSize),
            mapOf(
                ActionDetector.EvaluationMode.POSITION to listOf(
                    ActionDetector.Rule(faceSize, { it > 0.5f }, EvaluationOutcome.READY),
                    ActionDetector.Rule(faceSize, { it <= 0.5f }, EvaluationOutcome.REJECTED)
                )
            )
        )
        val frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val events = ArrayList<DetectionEvent>()

        // Frame one totals 0.2, which is at most 0.5, so PositionRejected. Frame two totals 0.2 +
        // 0.4 = 0.6, which is above 0.5, so PositionAccepted.
        FrameEvaluation(mapOf("face_size" to MetricReading.Value(0.2f)), detector, frame).invoke { events.add(it) }
        FrameEvaluation(mapOf("face_size" to MetricReading.Value(0.4f)), detector, frame).invoke { events.add(it) }

        assertEquals(listOf(DetectionEvent.PositionRejected, DetectionEvent.PositionAccepted), events)
        // The detector keeps its phase between FrameEvaluation instances, so the acceptance shows
        // up here as ACTION.
        assertEquals(ActionDetector.Phase.ACTION, detector.phase)
    }
}
