/*
 * Stand-in for the image picker library (not served). Album mode lists the pictures in the app's
 * Pictures folder; a tap answers with that path in "select_result". Camera mode stands in for the
 * device's camera: it writes a plain picture there and answers with its path.
 */
package com.sy277.stub.picker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File

class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        if (intent.getBooleanExtra(CAMERA, false)) {
            val photo = File(folder, "camera_${System.currentTimeMillis()}.jpg")
            photo.outputStream().use {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF607D8B.toInt()) }
                    .compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            return answer(photo)
        }
        val pictures = folder.listFiles { f -> f.extension.lowercase() in setOf("jpg", "jpeg", "png") }.orEmpty().sortedBy { it.name }
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, pictures.map { it.name })
            setOnItemClickListener { _, _, position, _ -> answer(pictures[position]) }
        })
    }

    private fun answer(file: File) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(SELECT_RESULT, arrayListOf(file.path)))
        finish()
    }

    companion object {
        const val SELECT_RESULT = "select_result"
        private const val CAMERA = "camera"

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, camera: Boolean) {
            activity.startActivityForResult(Intent(activity, ImagePickerActivity::class.java).putExtra(CAMERA, camera), requestCode)
        }
    }
}
