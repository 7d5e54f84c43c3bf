package com.calneno.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes a camera photo (option 0) or a gallery pick (option 1), stores it as a cache file and returns
 * that file's Uri under "path". Crop extras are not used.
 */
class ImagePickerActivity : AppCompatActivity() {

    interface PickerOptionListener {
        fun onTakeCameraSelected()
        fun onChooseGallerySelected()
    }

    private lateinit var imageFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageFile = File(savedInstanceState?.getString("file") ?: File(cacheDir, "picked_${System.currentTimeMillis()}.jpg").path)
        if (savedInstanceState != null) return
        if (intent.getIntExtra("image_picker_option", -1) == 0) {
            val uri = FileProvider.getUriForFile(this, "com.calneno.provider", imageFile)
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(camera, REQUEST_CAMERA)
        } else {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("file", imageFile.path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        if (requestCode == REQUEST_GALLERY) {
            // Callers read a file path from the returned Uri, so the picked content is copied into the cache file.
            contentResolver.openInputStream(data!!.data!!)!!.use { input ->
                imageFile.outputStream().use { input.copyTo(it) }
            }
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("path", Uri.fromFile(imageFile)))
        finish()
    }

    companion object {
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_GALLERY = 2

        @JvmStatic
        fun showImagePickerOptions(context: Context, listener: PickerOptionListener) {
            AlertDialog.Builder(context)
                .setItems(arrayOf("Take a picture", "Choose from gallery")) { _, which ->
                    if (which == 0) listener.onTakeCameraSelected() else listener.onChooseGallerySelected()
                }
                .show()
        }
    }
}
