// Stand-in for the phone's camera (a device; Robolectric's camera shadow gives no image bytes). It
// looks at a grey desk with a lighter document on it: preview frames are luminance planes, a photo
// is a JPEG of the scene, and a video is the JPEG frames recorded one after another.
package device

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class DeviceCamera(val width: Int = 320, val height: Int = 240) {
    private val handler = Handler(Looper.getMainLooper())
    private var onFrame: ((ByteArray) -> Unit)? = null
    private var recording: FileOutputStream? = null
    private val scene = ByteArray(width * height) { i ->
        val x = i % width
        val y = i / width
        if (x in width / 8 until width * 7 / 8 && y in height / 4 until height * 3 / 4) 200.toByte() else 90.toByte()
    }

    private val tick = object : Runnable {
        override fun run() {
            onFrame?.invoke(scene.copyOf())
            recording?.write(jpeg())
            handler.postDelayed(this, FRAME_MS)
        }
    }

    fun startPreview(onFrame: (ByteArray) -> Unit) {
        this.onFrame = onFrame
        handler.postDelayed(tick, FRAME_MS)
    }

    fun stopPreview() {
        onFrame = null
        handler.removeCallbacks(tick)
    }

    fun takePicture(): ByteArray = jpeg()

    fun startRecording(file: File) {
        recording = FileOutputStream(file).also { it.write(jpeg()) }
    }

    fun stopRecording() {
        recording?.close()
        recording = null
    }

    private fun jpeg(): ByteArray {
        val pixels = IntArray(scene.size) { (scene[it].toInt() and 0xff) * 0x010101 or (0xff shl 24) }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    private companion object {
        const val FRAME_MS = 100L
    }
}
