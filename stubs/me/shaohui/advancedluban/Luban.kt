/*
 * Stand-in for the Luban image compressor (me.shaohui.advancedluban, not served): the builder calls
 * the app makes, doing real compression: the image is scaled down to fit the maximum width and
 * height, then written in the given format at falling quality until it is at most maxSize KB.
 */
package me.shaohui.advancedluban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.min

/**
 * Calls onStart, then exactly one of onError or onSuccess on the caller's thread, with a cache
 * file named .jpg whatever the format; the stored gear is never read, unlike the real library,
 * where putGear picks the compression mode.
 */
class Luban private constructor(private val context: Context, private val file: File) {
    private var format = Bitmap.CompressFormat.JPEG
    private var gear = 0
    private var maxSize = 0
    private var maxWidth = 0
    private var maxHeight = 0

    fun setCompressFormat(format: Bitmap.CompressFormat) = apply { this.format = format }

    /** Kept for the caller; the sizes below decide the result. */
    fun putGear(gear: Int) = apply { this.gear = gear }

    fun setMaxSize(kb: Int) = apply { maxSize = kb }

    fun setMaxWidth(px: Int) = apply { maxWidth = px }

    fun setMaxHeight(px: Int) = apply { maxHeight = px }

    fun launch(listener: OnCompressListener) {
        listener.onStart()
        val out = try {
            compress()
        } catch (e: Exception) {
            return listener.onError(e)
        }
        listener.onSuccess(out)
    }

    private fun compress(): File {
        val source = BitmapFactory.decodeFile(file.path) ?: throw IOException("not an image: $file")
        val scale = min(1f, min(maxWidth.toFloat() / source.width, maxHeight.toFloat() / source.height))
        val bitmap = Bitmap.createScaledBitmap(source, (source.width * scale).toInt().coerceAtLeast(1), (source.height * scale).toInt().coerceAtLeast(1), true)
        var quality = 90
        var bytes: ByteArray
        do {
            bytes = ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()
            quality -= 10
        } while (bytes.size > maxSize * 1024 && quality > 0)
        return File(context.cacheDir, "luban_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
    }

    companion object {
        @JvmStatic
        fun compress(context: Context, file: File) = Luban(context, file)
    }
}
