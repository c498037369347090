/*
 * Captures the given view to files under outputDir, either as one screenshot with a metadata file
 * or as a recording of numbered PNG frames with a manifest. captureScreenshot checks that the view
 * has a nonzero size, grabs a bitmap on the view's thread, then saves the image and its metadata
 * on the IO dispatcher. startRecording launches a loop in the supplied scope that captures frames
 * at a fixed rate while isRecordingState is true. stopRecording clears that flag, waits for the
 * loop to end and writes the manifest. recordingSession and recordingJob carry the active
 * recording from one call to the other.
 */
package dev.all4.theme.debug.runtime.capture

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.View
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScreenCaptureController(

    private val view: View,

    private val outputDir: File,

    private val scope: CoroutineScope

) {

    
    /**
     * Set by startRecording and cleared by stopRecording; while it is null, stopRecording reports
     * that no recording is active.
     */
    private var recordingSession: RecordingSession? = null
    private var recordingJob: Job? = null
    /**
     * This one flag ends the capture loop and backs the public isRecording state; while it is
     * true, startRecording refuses a second recording.
     */
    private val isRecordingState = mutableStateOf(false)

    val isRecording: State<Boolean> = isRecordingState

    
    suspend fun captureScreenshot(namePrefix: String = "screenshot"): CaptureResult {
        // A zero width or height returns a failed result before any bitmap or file is made.
        val hasSize = runOnViewThread(view) {
            view.width > 0 && view.height > 0
        }
        if (!hasSize) {
            return CaptureResult(false, errorMessage = "View has no size yet. Wait for layout before capturing.")
        }

        val bitmap = runOnViewThread(view) { captureViewBitmap(view) }
        if (bitmap == null) {
            return CaptureResult(false, errorMessage = "Unable to capture bitmap from the current view.")
        }

        val metadata = resolveCaptureMetadata(namePrefix)
        val fileName = buildScreenshotFileName(namePrefix, metadata.buildId)
        val file = File(outputDir, fileName)
        val result = withContext(Dispatchers.IO) { saveBitmap(bitmap, file) }
        // Metadata is written only after the image saved successfully; the caller gets the image's
        // save result either way.
        if (result.success) {
            withContext(Dispatchers.IO) {
                writeScreenshotMetadata(
                    file = file,
                    namePrefix = sanitizeSegment(namePrefix),
                    metadata = metadata
                )
            }
        }
        return result
    }

    
    suspend fun startRecording(
        options: RecordingOptions = RecordingOptions(),
        namePrefix: String = "recording"
    ): CaptureResult {
        if (isRecordingState.value) {
            return CaptureResult(false, errorMessage = "Recording already in progress.")
        }

        val hasSize = runOnViewThread(view) {
            view.width > 0 && view.height > 0
        }
        if (!hasSize) {
            return CaptureResult(false, errorMessage = "View has no size yet. Wait for layout before recording.")
        }

        val metadata = resolveCaptureMetadata(namePrefix)
        // Rates below 1 are raised to 1, so the interval division below never divides by zero; fps
        // 0 gives a 1000 ms interval.
        val fps = max(1, options.fps)
        val dirName = buildRecordingDirectoryName(namePrefix, metadata.buildId)
        val recordingDir = File(outputDir, dirName)
        recordingDir.mkdirs()

        val session = RecordingSession(
            dir = recordingDir,
            fps = fps,
            startTimeEpochMs = System.currentTimeMillis(),
            startTimeElapsedMs = SystemClock.elapsedRealtime(),
            namePrefix = sanitizeSegment(namePrefix),
            buildId = metadata.buildId,
            gitSha = metadata.gitSha,
            route = metadata.route,
            theme = metadata.theme,
            category = metadata.category
        )
        recordingSession = session
        // Set before the job launches, so the loop condition is still true when its first pass
        // ends.
        isRecordingState.value = true

        recordingJob = scope.launch(Dispatchers.Default) {
            // Integer division: at 30 fps the interval is 33 ms, so a frame that took 20 ms to
            // capture and save is followed by a 13 ms delay, and one that took over 33 ms gets
            // none.
            val frameIntervalMs = 1000L / fps
            var frameIndex = 0

            // The first frame is captured before the recording flag is checked.
            do {
                val frameStart = SystemClock.elapsedRealtime()
                val bitmap = runOnViewThread(view) { captureViewBitmap(view) }
                // A null bitmap skips the frame without advancing frameIndex, so frame files stay
                // contiguous and frameCount counts only saved frames.
                if (bitmap != null) {
                    withContext(Dispatchers.IO) {
                        saveFrame(bitmap, session.dir, frameIndex)
                    }
                    frameIndex++
                    session.frameCount = frameIndex
                }

                val elapsed = SystemClock.elapsedRealtime() - frameStart
                val delayMs = frameIntervalMs - elapsed
                if (delayMs > 0) {
                    delay(delayMs)
                }
            } while (isRecordingState.value)
        }

        // Runs on any completion, including cancellation or failure, so isRecording does not stay
        // true after the loop stops.
        recordingJob?.invokeOnCompletion {
            isRecordingState.value = false
        }

        return CaptureResult(true, filePath = recordingDir.absolutePath)
    }

    
    suspend fun stopRecording(): RecordingResult {
        val session = recordingSession ?: return RecordingResult(
            success = false,
            errorMessage = "Recording is not active."
        )
        isRecordingState.value = false
        // The flag is cleared first so the loop exits after its current pass; join then waits for
        // that pass, so a frame being saved is counted and frameCount is final before the manifest
        // is written.
        recordingJob?.join()
        recordingJob = null
        recordingSession = null

        // Measured after join returns, so the duration includes the loop's final pass.
        val durationMs = SystemClock.elapsedRealtime() - session.startTimeElapsedMs

        withContext(Dispatchers.IO) {
            writeManifest(session, durationMs)
        }

        return RecordingResult(
            success = true,
            directoryPath = session.dir.absolutePath,
            frameCount = session.frameCount,
            fps = session.fps,
            durationMs = durationMs
        )
    }

    
    private fun saveFrame(bitmap: Bitmap, dir: File, frameIndex: Int) {
        // Padding to five digits keeps names sorted in capture order: index 7 gives
        // frame_00007.png, and indexes above 99999 keep all their digits.
        val frameName = "frame_" + frameIndex.toString().padStart(5, '0') + ".png"
        val file = File(dir, frameName)
        saveBitmap(bitmap, file)
    }

    
}
