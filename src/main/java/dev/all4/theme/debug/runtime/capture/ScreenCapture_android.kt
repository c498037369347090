/*
 * Captures an Android view to PNG files and writes JSON files describing each capture. The
 * composable resolves a writable output directory and keeps one controller per view, directory and
 * coroutine scope. On the capture path, captureViewBitmap draws the view into a bitmap, which
 * runOnViewThread can run on the main thread. saveBitmap then encodes the bitmap as PNG and
 * recycles it, and writeScreenshotMetadata or writeManifest records details next to the output.
 * Metadata comes from environment variables first, then from key_value segments parsed out of the
 * name prefix.
 */
package dev.all4.theme.debug.runtime.capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Remember a per-composition capture controller with optional override for the
 * output directory name.
 */
@Composable
public fun rememberScreenCaptureController(
    outputDirectoryName: String = "compose-debug-captures",
): ScreenCaptureController {
    val view = LocalView.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Keyed on name and context, so directory probing and creation happen again only when one of
    // them changes, not on every recomposition.
    val outputDir =
        remember(outputDirectoryName, context) { resolveOutputDir(context, outputDirectoryName) }

    // The controller is rebuilt only when the view, directory or scope changes.
    return remember(view, outputDir, scope) {
        ScreenCaptureController(
            view = view,
            outputDir = outputDir,
            scope = scope,
        )
    }
}

/**
 * Tries the external storage root, then the app's external files directory, then the cache
 * directory; the cache directory is returned without a writability check.
 */
private fun resolveOutputDir(
    context: Context,
    name: String,
): File {
    val sdCardDir = File(Environment.getExternalStorageDirectory(), name)
    if (ensureDirectory(sdCardDir)) {
        return sdCardDir
    }
    val externalDir = context.getExternalFilesDir(null)
    if (externalDir != null) {
        val secondaryDir = File(externalDir, name)
        if (ensureDirectory(secondaryDir)) {
            return secondaryDir
        }
    }
    return File(context.cacheDir, name).apply { mkdirs() }
}

/**
 * True only when the directory exists, creating it if needed, and is writable.
 */
private fun ensureDirectory(dir: File): Boolean {
    if (!dir.exists() && !dir.mkdirs()) {
        return false
    }
    return dir.exists() && dir.canWrite()
}

/**
 * Returns null for a view with zero size. Otherwise the bitmap matches the view's size at 4 bytes
 * per pixel, so a 1080x2400 view needs 10,368,000 bytes.
 */
internal fun captureViewBitmap(view: View): Bitmap? {
    val width = view.width
    val height = view.height
    if (width <= 0 || height <= 0) return null
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    view.draw(canvas)
    return bitmap
}

/**
 * On the main looper the block runs at once. Otherwise it is posted to the view, and its result or
 * thrown exception resumes the coroutine.
 */
internal suspend fun <T> runOnViewThread(view: View, block: () -> T): T =
    suspendCancellableCoroutine { cont ->
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cont.resumeWith(runCatching { block() })
            return@suspendCancellableCoroutine
        }
        view.post {
            // If the coroutine was cancelled before the posted task runs, the block is skipped.
            if (!cont.isActive) return@post
            cont.resumeWith(runCatching { block() })
        }
    }

/**
 * The bitmap is always recycled in finally, on success or failure, so it must not be used after
 * this call.
 */
internal fun saveBitmap(bitmap: Bitmap, file: File): CaptureResult = try {
    FileOutputStream(file).use { stream ->
        val ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // Returning from inside use still closes the stream and runs the finally block.
        if (!ok) return CaptureResult(false, null, "Failed to encode bitmap.")
    }
    CaptureResult(true, file.absolutePath, null)
} catch (e: Exception) {
    CaptureResult(false, null, e.message)
} finally {
    bitmap.recycle()
}

internal fun writeManifest(session: RecordingSession, durationMs: Long) {
    val createdAtUtc = Instant.ofEpochMilli(session.startTimeEpochMs).toString()
    val content = buildString {
        appendLine("{")
        appendLine("  \"schemaVersion\": 3,")
        appendLine("  \"captureType\": \"frame-sequence\",")
        appendLine("  \"namePrefix\": \"${session.namePrefix}\",")
        appendLine("  \"buildId\": ${jsonString(session.buildId)},")
        appendLine("  \"gitSha\": ${jsonString(session.gitSha)},")
        appendLine("  \"createdAtEpochMs\": ${session.startTimeEpochMs},")
        appendLine("  \"createdAtUtc\": \"$createdAtUtc\",")
        appendLine("  \"fps\": ${session.fps},")
        appendLine("  \"frameCount\": ${session.frameCount},")
        appendLine("  \"durationMs\": $durationMs,")
        // Frame files follow this pattern, so frame index 7 is frame_00007.png.
        appendLine("  \"filePattern\": \"frame_%05d.png\",")
        appendLine("  \"metadata\": {")
        appendLine("    \"route\": ${jsonString(session.route)},")
        appendLine("    \"theme\": ${jsonString(session.theme)},")
        appendLine("    \"category\": ${jsonString(session.category)}")
        appendLine("  }")
        appendLine("}")
    }
    File(session.dir, "manifest.json").writeText(content)
}

private fun timestamp(): String = System.currentTimeMillis().toString()

private fun resolveBuildId(): String? =
    resolveMetadataValue("KORE_DEBUG_BUILD_ID")?.let(::sanitizeSegment)

private fun resolveGitSha(): String? =
    resolveMetadataValue("KORE_DEBUG_GIT_SHA")?.let(::sanitizeSegment)

/**
 * The value is trimmed and lowercased, so " TRUE " enables stable names; a missing or other value
 * disables them.
 */
private fun useStableFilenames(): Boolean {
    val value = System.getenv("KORE_DEBUG_STABLE_FILENAMES") ?: return false
    return when (value.trim().lowercase()) {
        "1", "true", "yes" -> true
        else -> false
    }
}

/**
 * buildId is inserted as given. Example: prefix "home screen" with build "b42" and no stable names
 * gives home_screen_b42_<millis>.png. Stable names drop the timestamp, so a repeated capture
 * overwrites the earlier file.
 */
internal fun buildScreenshotFileName(
    namePrefix: String,
    buildId: String?,
): String {
    val sanitizedPrefix = sanitizeSegment(namePrefix)
    if (useStableFilenames() && buildId != null) {
        return "${sanitizedPrefix}_$buildId.png"
    }
    if (useStableFilenames()) {
        return "$sanitizedPrefix.png"
    }
    return if (buildId != null) {
        "${sanitizedPrefix}_${buildId}_${timestamp()}.png"
    } else {
        "${sanitizedPrefix}_${timestamp()}.png"
    }
}

/**
 * The stable-filename setting is not checked, so the name always ends in a timestamp.
 */
internal fun buildRecordingDirectoryName(namePrefix: String, buildId: String?): String {
    val sanitizedPrefix = sanitizeSegment(namePrefix)
    return if (buildId != null) {
        "${sanitizedPrefix}_${buildId}_${timestamp()}"
    } else {
        "${sanitizedPrefix}_${timestamp()}"
    }
}

/**
 * The sidecar takes the image's base name in the same folder, so shot.png gets shot.json.
 */
internal fun writeScreenshotMetadata(
    file: File,
    namePrefix: String,
    metadata: CaptureMetadata,
) {
    // This records when the metadata is written, not when the bitmap was drawn.
    val createdAt = System.currentTimeMillis()
    val createdAtUtc = Instant.ofEpochMilli(createdAt).toString()
    val metadataFile = File(file.parentFile, "${file.nameWithoutExtension}.json")
    val content = buildString {
        appendLine("{")
        appendLine("  \"schemaVersion\": 1,")
        appendLine("  \"captureType\": \"screenshot\",")
        appendLine("  \"namePrefix\": ${jsonString(namePrefix)},")
        appendLine("  \"fileName\": ${jsonString(file.name)},")
        appendLine("  \"filePath\": ${jsonString(file.absolutePath)},")
        appendLine("  \"buildId\": ${jsonString(metadata.buildId)},")
        appendLine("  \"gitSha\": ${jsonString(metadata.gitSha)},")
        appendLine("  \"createdAtEpochMs\": $createdAt,")
        appendLine("  \"createdAtUtc\": \"$createdAtUtc\",")
        appendLine("  \"metadata\": {")
        appendLine("    \"route\": ${jsonString(metadata.route)},")
        appendLine("    \"theme\": ${jsonString(metadata.theme)},")
        appendLine("    \"category\": ${jsonString(metadata.category)}")
        appendLine("  }")
        appendLine("}")
    }
    metadataFile.writeText(content)
}

/**
 * Environment variables win over prefix values, and gitSha comes only from the environment.
 */
internal fun resolveCaptureMetadata(namePrefix: String): CaptureMetadata {
    val parsed = parseNamePrefixMetadata(namePrefix)
    val buildId = resolveBuildId() ?: parsed["build"]?.let(::sanitizeSegment)
    val gitSha = resolveGitSha()
    val route = resolveMetadataValue("KORE_DEBUG_ROUTE") ?: parsed["route"]
    val theme = resolveMetadataValue("KORE_DEBUG_THEME") ?: parsed["theme"]
    val category = resolveMetadataValue("KORE_DEBUG_CATEGORY") ?: parsed["category"]
    return CaptureMetadata(
        buildId = buildId,
        gitSha = gitSha,
        route = route,
        theme = theme,
        category = category,
    )
}

/**
 * Each "__" segment is split at its first underscore, so "route_home__theme_dark_mode" gives
 * route=home and theme=dark_mode. A segment with no underscore, or one at its start or end, is
 * dropped, and for a repeated key the last value wins.
 */
private fun parseNamePrefixMetadata(namePrefix: String): Map<String, String> =
    namePrefix
        .split("__")
        .mapNotNull { segment ->
            val separator = segment.indexOf('_')
            if (separator <= 0 || separator >= segment.length - 1) {
                null
            } else {
                segment.substring(0, separator) to segment.substring(separator + 1)
            }
        }
        .toMap()

/**
 * Blank or whitespace-only variables count as unset.
 */
private fun resolveMetadataValue(key: String): String? =
    System.getenv(key)
        ?.trim()
        ?.takeIf { it.isNotEmpty() }

/**
 * A null value becomes the JSON literal null; only backslashes and double quotes are escaped.
 */
private fun jsonString(value: String?): String {
    if (value == null) return "null"
    val escaped = value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
    return "\"$escaped\""
}

internal fun sanitizeSegment(raw: String): String {
    // "My Screen!" becomes "My_Screen_" and is then trimmed to "My_Screen"; input like "!!!" trims
    // to empty and falls back to "capture".
    val sanitized = raw.replace(Regex("[^a-zA-Z0-9_-]"), "_").trim('_')
    return sanitized.ifEmpty { "capture" }
}
