/*
 * Displays a PDF from a URL passed in extras and lets the user save a copy to the public Downloads
 * folder. onCreate reads the url and title, then builds a view model through a factory that gives
 * it filesDir, observes its file-ready flag and starts the fetch. When the flag arrives, the
 * spinner is hidden, the download icon is shown, and the local file is loaded into the viewer
 * through a FileProvider URI, or a failure toast is shown. Tapping the icon checks storage
 * permissions below Android 11, asks for them when missing, and queues the URL with the system
 * DownloadManager once they are granted; the permission result callback resumes that flow.
 */
package com.calneno.activity

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.braladex.extension.showToast
import com.calneno.R
import com.calneno.base.BaseActivity
import com.calneno.pdfdownload.MainActivityViewModel
import kotlinx.android.synthetic.main.activity_pdf_view.*

class PdfViewActivity : BaseActivity() {

    // Empty when the extras are absent, and that empty value is still passed to downloadPdfFile.
    private var pdfUrl: String = ""
    private var pdfTitle: String = ""
    lateinit var viewModel: MainActivityViewModel
    // Used both when requesting and when matching in onRequestPermissionsResult, so only requests
    // made with this code resume the download.
    private val STORAGE_PERMISSION_CODE = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)
        // Must run before initViewModel, which starts the download with pdfUrl, and before
        // initView, which reads pdfTitle.
        prepareBundle()
        initViewModel()
        initView()
    }

    private fun initView() {
        toolbarPdf.title = pdfTitle
        setSupportActionBar(toolbarPdf)
        // Non-null here because setSupportActionBar was called on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
        toolbarPdf.setNavigationOnClickListener { onBackPressed() }
        ivPdfDownload.setOnClickListener {
            requestStoragePermissionsAndProcess()
        }
    }

    private fun prepareBundle() {
        val bundle = intent.extras
        if (bundle != null) {
            pdfUrl = bundle.getString("url", "")
            pdfTitle = bundle.getString("title", "")
        }
    }


    // Grants the receiver read access to the downloaded file through the fixed provider authority
    // and offers it as application/pdf.
    private fun sharePDF() {
        val share = Intent()
        share.action = Intent.ACTION_SEND

        share.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                applicationContext,
                "com.calneno.provider",
                viewModel.getPdfFileUri()
            )
        )
        share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        share.type = "application/pdf"

        // A null title lets the system use its default chooser heading.
        startActivity(Intent.createChooser(share, null))
    }


    private fun initViewModel() {
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.NewInstanceFactory() {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return MainActivityViewModel(filesDir) as T
                }
            })[MainActivityViewModel::class.java]
        // Observing with the activity as lifecycle owner delivers results only while the screen is
        // started and drops the observer on destroy.
        viewModel.isFileReadyObserver().observe(this) { isFileReady ->
            progress.visibility = View.GONE
            ivPdfDownload.visibility = View.VISIBLE
            if (!isFileReady) {
                Toast.makeText(this, "Failed to download PDF", Toast.LENGTH_LONG).show()
            } else {
                // If resolving the URI or loading the PDF throws, the user sees the same toast as
                // for a failed download.
                try {
                    pdfView.fromUri(
                        FileProvider.getUriForFile(
                            applicationContext,
                            "com.calneno.provider",
                            viewModel.getPdfFileUri()
                        )
                    ).load()
                } catch (e: Exception) {
                    Toast.makeText(this, "Failed to download PDF", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Runs on every onCreate, including after a configuration change, even though the view
        // model instance itself is retained.
        viewModel.downloadPdfFile(pdfUrl)
    }

    // Checks only the write permission. When it is granted, the request is queued and true is
    // returned; otherwise permission is requested with code 1, which onRequestPermissionsResult
    // does not handle. Below API 23 it returns true without queuing anything.
    private fun haveStoragePermissionToDownload(url: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                val request = DownloadManager.Request(Uri.parse(url))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    System.currentTimeMillis()
                        .toString() + "_" + pdfTitle
                )
                val manager =
                    getSystemService(DOWNLOAD_SERVICE) as DownloadManager?
                manager!!.enqueue(request)
                Toast.makeText(applicationContext, "Downloading File", Toast.LENGTH_LONG).show()
                true
            } else {
                Log.e("Permission error", "You have asked for permission")
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                false
            }
        } else {
            //you dont need to worry about these stuff below api level 23
            Log.e("Permission error", "You already have the permission")
            true
        }
    }

    private fun requestStoragePermissionsAndProcess() {
        if (checkStoragePermissions()) {
            processDownload(pdfUrl)
        } else {
            requestForStoragePermissions()
        }
    }

    private fun checkStoragePermissions(): Boolean {
        var status = true
        // On Android 11 and later, status stays true without any check, so the download proceeds
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val writeGranted = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            val readGranted = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            // Both read and write must be granted. A grant of write alone still counts as missing.
            status = writeGranted && readGranted
        }
        return status
    }

    private fun requestForStoragePermissions() {

        // Nothing is requested on Android 11 and later. checkStoragePermissions already returns
        // true there, so this path is not reached from processDownload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            //Below android 11
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                STORAGE_PERMISSION_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result, the write permission, is examined. processDownload rechecks
            // both and asks again if read is still denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                processDownload(pdfUrl)
            } else showToast("Please accept read/write external storage permission")
        }
    }

    private fun processDownload(url: String) {
        if (checkStoragePermissions()) {
            val request = DownloadManager.Request(Uri.parse(url))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The saved name is the current millisecond time, an underscore and the title. For
            // example, a time of 12345 and the title "Invoice.pdf" gives "12345_Invoice.pdf".
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                System.currentTimeMillis()
                    .toString() + "_" + pdfTitle
            )

            val manager =
                getSystemService(DOWNLOAD_SERVICE) as DownloadManager?
            manager!!.enqueue(request)
            Toast.makeText(applicationContext, "Downloading File", Toast.LENGTH_LONG).show()
        } else {
            requestForStoragePermissions()
        }
    }
}
