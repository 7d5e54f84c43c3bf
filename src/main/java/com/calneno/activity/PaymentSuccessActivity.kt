/*
 * Shows a payment confirmation screen built from intent extras and lets the user share an image of
 * it. onCreate gets the view model, then reads the amount, reference id and a serialized list of
 * payment models into the invoice list and header views, then wires the toolbar and buttons.
 * Sharing draws the scroll container onto a bitmap, writes it as a JPEG into an Images folder
 * under the external cache, asks the media scanner to index it, and sends it through a
 * FileProvider URI along with a text message. The toolbar arrow, the Done button and the back key
 * all end in onBackPressed, which finishes with RESULT_OK.
 */
package com.calneno.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.braladex.extension.getTodayDate
import com.calneno.R
import com.calneno.adapter.PaymentCompletedInvoiceAdapter
import com.calneno.base.BaseActivity
import com.calneno.model.PaymentSuccessModel
import com.calneno.utils.Screenshot
import com.calneno.viewmodel.PaymentSuccessViewModel
import kotlinx.android.synthetic.main.activity_payment_success.*
import java.io.File
import java.io.FileOutputStream

class PaymentSuccessActivity : BaseActivity() {

    lateinit var paymentSuccessViewModel: PaymentSuccessViewModel
    lateinit var paymentCompletedInvoiceAdapter: PaymentCompletedInvoiceAdapter
    /**
     * Holds the amount extra, or stays empty when no extras arrive, because getBundleDetails only
     * writes it inside its null check.
     */
    var amount: String = ""
    var paymentRedId: String = ""
    /**
     * Replaced by the deserialized list in getBundleDetails. The adapter keeps a reference to that
     * new list, not to this initial empty one.
     */
    var transactions: ArrayList<PaymentSuccessModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_success)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.window.decorView.apply {
                // Exclude the whole view hierarchy from autofill
                importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            }
        }
        // getBundleDetails fills the list and header views, and initView then adds the toolbar,
        // button listeners and date, so the screen is fully populated before it is first drawn.
        attachViewModel()
        getBundleDetails()
        initView()
    }

    private fun initView() {
        toolbar.title = "Thank You"
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        btnDone.setOnClickListener { onBackPressed() }
        btnShare.setOnClickListener {
            try {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                // Image
                val file: File = getScreenShot()
                // The authority is the package name plus ".provider". FileProvider only resolves
                // it if a provider with that authority covers the external cache Images path.
                share.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this,
                        this.packageName + ".provider",
                        file
                    )
                ) // Text
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey, checkout my payment details of ${getString(R.string.app_name)}\n\nhttps://play.google.com/store/apps/details?id=${packageName}"
                )
                startActivity(Intent.createChooser(share, "Share Image"))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // Shows the device's current date from getTodayDate, not a date taken from the payment
        // extras.
        tvDate.text = getTodayDate()
    }

    fun takeScreenshot(): File {
        return Screenshot.takeScreenshot(this)
    }


    /**
     * PixelCopy works asynchronously, so this returns the path before the callback has written
     * anything. The file exists only after a successful copy completes later.
     */
    fun getBitmapFromView(view: View, activity: Activity): File {
        val screenshot = "screenshot.png"
        val outDir = File(externalCacheDir, "Images")
        // Removes the previous capture so that a failed copy cannot leave an older image at the
        // returned path.
        if(File(outDir.path + "/" + screenshot).exists()) {
            File(outDir.path + "/" + screenshot).delete()
        }
        outDir.mkdirs()
        val window = activity.window
        if (window != null) {
            val bitmap = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.ARGB_8888
            )
            // Window coordinates of the view's top-left corner. For example, a 1080x1500 view at
            // (0, 200) gives Rect(0, 200, 1080, 1700).
            val locationOfViewInWindow = IntArray(2)
            view.getLocationInWindow(locationOfViewInWindow)
            try {
                PixelCopy.request(
                    window, Rect(
                        locationOfViewInWindow[0], locationOfViewInWindow[1],
                        locationOfViewInWindow[0] + view.width, locationOfViewInWindow[1] + view.height
                    ),
                    bitmap,
                    { copyResult: Int ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            val fileOutputStream = FileOutputStream(outDir.toString() + "/" + screenshot)
                            // Writes JPEG data at quality 100, even though the file name ends in
                            // .png.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                            fileOutputStream.close()
                        }
                    }, Handler()
                )
            } catch (ex: IllegalArgumentException) {
                // If the request throws, the error is printed and the same path is still returned.
                ex.printStackTrace()
            }
        }
        return File(outDir.path + "/" + screenshot)
    }

    //render the scroll content to a file and return it
    private fun getScreenShot(): File {
        // The bitmap takes its size from the scroll view's first child rather than from the scroll
        // view, so content scrolled off screen is included. Note that getBitmap takes height
        // before width.
        val view = nsvContainer
        val bitmap = getBitmap(
            view,
            nsvContainer.getChildAt(0).height,
            nsvContainer.getChildAt(0).width
        )
        // Deletes the last capture first, so the stream below always writes a fresh file.
        if(File(File(externalCacheDir,"Images").path + "/screenshot.png").exists()) {
            File(File(externalCacheDir,"Images").path + "/screenshot.png").delete()
        }
        val outDir = File(externalCacheDir, "Images")
        outDir.mkdirs()
        val fileOutputStream = FileOutputStream(outDir.toString() + "/screenshot.png")
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.close()
        val fileName = File(outDir.path + "/screenshot.png")
        // Passes the same File through after triggering the media scan.
        return refreshGallery(this, fileName.path)
    }

    private fun refreshGallery(context: Context, filePath: String): File {
        val file = File(filePath)
        // Starts the scan without a completion callback and returns at once, so the file may not
        // be indexed yet when it is shared.
        MediaScannerConnection.scanFile(context, arrayOf(file.toString()), arrayOf(file.name), null)
        return file
    }

    //convert view to bitmap
    private fun getBitmap(view: View, height: Int, width: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A new ARGB_8888 bitmap starts transparent. Drawing the view's background, or white when
        // it has none, gives the JPEG an opaque backdrop behind the content.
        val bgDrawable = view.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return bitmap
    }

    private fun getBundleDetails() {
        val bundle = intent.extras
        if (bundle != null) {
            // Missing keys fall back to empty strings.
            amount = bundle.getString("amount", "")
            paymentRedId = bundle.getString("paymentRedId", "")
            // The caller must supply "transactions" with at least one model whose invoices list is
            // non-empty, because the name below reads the first invoice of the first model.
            transactions = bundle.getSerializable("transactions") as ArrayList<PaymentSuccessModel>
            paymentCompletedInvoiceAdapter =
                PaymentCompletedInvoiceAdapter(this@PaymentSuccessActivity, transactions)
            rvInvoiceDetails.layoutManager = LinearLayoutManager(this@PaymentSuccessActivity)
            rvInvoiceDetails.adapter = paymentCompletedInvoiceAdapter
            tvTotal.text = amount
            tvPaymentRefId.text = paymentRedId
            tvUserName.text = transactions[0].invoices[0].customerName
        }
    }

    private fun attachViewModel() {
        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes.
        paymentSuccessViewModel =
            ViewModelProvider(this).get(PaymentSuccessViewModel::class.java)
    }


    /**
     * Every exit path reports RESULT_OK with an empty Intent, so the caller cannot tell Done apart
     * from back navigation.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent())
        finish()
    }

}
