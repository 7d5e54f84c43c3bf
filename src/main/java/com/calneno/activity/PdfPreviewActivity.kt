/*
 * Builds a wallet statement PDF from a WalletStatementModel passed in the launching intent, and
 * lets the user save the result into the public Downloads collection. onCreate loads the model
 * from the intent extras before calling createPDF, so that getBodyViews has data when it lays out
 * the company block, customer card, opening balance, transaction table and closing balance.
 * getPageSize stores the page total that getHeaderView prints as "Page x of y" on each page. When
 * the user confirms, onNextClicked hands the generated file to copyFileToDownloads, which writes
 * through MediaStore on Android Q and later and through a FileProvider URI on older releases.
 */
package com.calneno.activity

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MenuItem
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import com.braladex.extension.getFormattedAddress
import com.braladex.extension.roundOffAmountToDisplay
import com.tejpratapsingh.pdfcreator.activity.PDFCreatorActivity
import com.tejpratapsingh.pdfcreator.utils.PDFUtil
import com.tejpratapsingh.pdfcreator.views.PDFBody
import com.tejpratapsingh.pdfcreator.views.PDFHeaderView
import com.tejpratapsingh.pdfcreator.views.PDFTableView
import com.tejpratapsingh.pdfcreator.views.basic.PDFHorizontalView
import com.tejpratapsingh.pdfcreator.views.basic.PDFLineSeparatorView
import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView
import com.tejpratapsingh.pdfcreator.views.basic.PDFVerticalView
import com.calneno.R
import com.calneno.extension.bold
import com.calneno.extension.center
import com.calneno.extension.fileSize
import com.calneno.extension.italic
import com.calneno.extension.right
import com.calneno.model.WalletStatementModel
import com.calneno.utils.Vars
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PdfPreviewActivity : PDFCreatorActivity() {

    /**
     * Destination of the most recent copyFile call, assigned before any bytes are copied.
     */
    var savedFile: File? = null
    /**
     * Stays null when the intent has no "detail" extra, and getBodyViews then returns an empty
     * body.
     */
    var walletStatementModel: WalletStatementModel? = null
    /**
     * Kept as text because it is only concatenated into the header, which shows "Page 1 of " until
     * getPageSize has stored a value.
     */
    var pageCount = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The pattern gives day, month and year followed by hour, minute and second. Locale.US
        // keeps the digits ASCII whatever the device language.
        val fileName = "VNC_STATEMENT_" + SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US).format(Calendar.getInstance().time)
        // Must run before createPDF so the model is in place when the body views are built.
        getBundleDetails()
        createPDF(
            fileName,
            object : PDFUtil.PDFUtilListener {
                // Left empty because saving happens later, in onNextClicked.
                override fun pdfGenerationSuccess(savedPDFFile: File) {
                }

                // On failure the user sees a short toast and the activity closes without a
                // preview.
                override fun pdfGenerationFailure(exception: java.lang.Exception) {
                    Toast.makeText(this@PdfPreviewActivity, "unable to save pdf", Toast.LENGTH_SHORT).show()
                    finish()
                }
            })
    }

    // Total page count, shown in the header as "Page x of y"
    override fun getPageSize(pageCount: Int) {
        // An Int of 3 becomes "3", which getHeaderView appends after "of".
        this.pageCount = "" + pageCount

    }

    /**
     * Fills walletStatementModel only when the extras contain "detail". The nullable cast gives
     * null for a missing value, but a value of any other type throws ClassCastException.
     */
    private fun getBundleDetails() {
        if (intent.extras != null) {
            val bundle = intent.extras!!
            if (bundle != null && bundle.containsKey("detail")) {
                walletStatementModel = bundle.getSerializable("detail") as WalletStatementModel?

            }
        }
    }

    /**
     * Copies recursively. For a directory, dst is dstDir plus the source name, and each child is
     * copied into it, so copying "/a/docs" to "/b" produces "/b/docs/<child>". Each level catches
     * and prints its own exceptions, so one failing child does not stop its siblings.
     */
    fun copyFileOrDirectory(srcDir: String, dstDir: String) {
        try {
            val src = File(srcDir)
            val dst = File(dstDir, src.name)
            if (src.isDirectory) {
                val files = src.list()
                val filesLength = files!!.size
                for (i in 0 until filesLength) {
                    val src1 = File(src, files[i]).path
                    val dst1 = dst.path
                    copyFileOrDirectory(src1, dst1)
                }
            } else {
                copyFile(src, dst)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Creates missing parent directories and an empty destination first. FileOutputStream then
     * truncates it, and a single transferFrom copies source.size() bytes starting at position 0.
     */
    @Throws(IOException::class)
    fun copyFile(sourceFile: File?, destFile: File) {
        if (!destFile.parentFile.exists()) destFile.parentFile.mkdirs()
        if (!destFile.exists()) {
            destFile.createNewFile()
        }
        savedFile = destFile
        var source: FileChannel? = null
        var destination: FileChannel? = null
        try {
            source = FileInputStream(sourceFile).channel
            destination = FileOutputStream(destFile).channel
            destination.transferFrom(source, 0, source.size())
        } finally {
            source?.close()
            destination?.close()
        }
    }

    override fun getHeaderView(page: Int): PDFHeaderView {
        var headerView = PDFHeaderView(applicationContext)
        var headerHorizontalView = PDFHorizontalView(applicationContext)
        // Two columns with width 0 and weight 1 split the row equally. The left one is blank and
        // the right one carries the page label.
        var headerTextLeft = PDFTextView(applicationContext, PDFTextView.PDF_TEXT_SIZE.DEXTRA_SMALL)
        headerTextLeft!!.setText("")
        var headerTextLeftLayoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        headerTextLeft!!.setLayout(headerTextLeftLayoutParams)
        headerHorizontalView!!.addView(headerTextLeft)
        var headerTextRight = PDFTextView(applicationContext, PDFTextView.PDF_TEXT_SIZE.DEXTRA_SMALL)
        var headerTextRightLayoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
        headerTextRight!!.setLayout(headerTextRightLayoutParams)
        headerTextRight!!.right()
        // Pages are zero-based, so page 0 with pageCount "3" reads "Page 1 of 3".
        headerTextRight!!.setText(String.format(Locale.getDefault(), "Page %d", page + 1) + " of " + pageCount)
        if (page != 0)
            // Only pages after the first get a 10-unit bottom margin under the page label.
            headerTextRightLayoutParams!!.setMargins(0, 0, 0, 10)
        headerHorizontalView!!.addView(headerTextRight)
        headerView?.addView(headerHorizontalView)
        var headerLineSeperator = PDFLineSeparatorView(applicationContext)
        headerLineSeperator!!.setBackgroundColor(Color.BLACK)
        // The header ends with a white separator under the label row.
        headerView!!.addView(PDFLineSeparatorView(applicationContext).setBackgroundColor(Color.WHITE))
        return headerView

    }

    override fun getBodyViews(): PDFBody {
        var bodyView = PDFBody();
        // All content is built inside this block, so a null model yields an empty body. Index 0 of
        // CompanyAddress, CustomerAddress and openingBalance is read directly, and an empty list
        // throws IndexOutOfBoundsException.
        walletStatementModel?.let {
            var header_1 = PDFTextView(applicationContext, Vars.TEXT_HEADER)
            header_1.bold()
            header_1.center()
            header_1.setText(walletStatementModel!!.CompanyAddress[0].companyName)
            bodyView.addView(header_1);
            var para_1 = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            para_1.center()
            val block = walletStatementModel!!.CompanyAddress[0].block
            val city = walletStatementModel!!.CompanyAddress[0].city
            val zip = walletStatementModel!!.CompanyAddress[0].ZipCode
            val state = walletStatementModel!!.CompanyAddress[0].state
            // The address line reads "block, city - zip state, country".
            para_1.setText("${block}, ${city} - ${zip} ${state}, ${walletStatementModel!!.CompanyAddress[0].country}")
            bodyView.addView(para_1)
            var para_2 = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            para_2.center()
            val phone = walletStatementModel!!.CompanyAddress[0].Phone
            val fax = walletStatementModel!!.CompanyAddress[0].Fax
            // The trailing newline adds a blank line before the title.
            para_2.setText("Ph: ${phone} Fax: ${fax} Web: ${walletStatementModel!!.CompanyAddress[0].Web}\n")
            bodyView.addView(para_2)
            var header_2 = PDFTextView(applicationContext, Vars.TEXT_HEADER)
            header_2.bold()
            header_2.center()
            header_2.setText(walletStatementModel!!.Title + "\n")
            bodyView.addView(header_2);
            var para_3 = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            para_3.center()
            // FromDate and ToDate are asserted non-null, so a missing date throws before anything
            // is rendered.
            var fromDate = walletStatementModel!!.FromDate!!
            var toDate = walletStatementModel!!.ToDate!!

            para_3.setText("From: " + fromDate + " To: " + toDate)
            bodyView.addView(para_3)
            var card_layout = PDFVerticalView(applicationContext)
            // The customer card draws its border from a drawable and pads its content by 10 on
            // every side.
            card_layout.view.setBackgroundResource(R.drawable.shape_box_border)
            card_layout.view.setPadding(10, 10, 10, 10)
            var name_1 = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            val address = walletStatementModel!!.CustomerAddress[0]
            name_1.setText(address.getFormattedAddress())
            card_layout.addView(name_1)
            var phone_ = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            // Shows an empty value when Phone is null.
            phone_.setText("Contact Phone : ${walletStatementModel?.CustomerAddress?.getOrNull(0)?.Phone ?: ""}")
            card_layout.addView(phone_)
            bodyView.addView(card_layout)

            var seperaterLine_1 = PDFLineSeparatorView(applicationContext)
            seperaterLine_1!!.setBackgroundColor(Color.WHITE)

            var para_4 = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            para_4.bold()
            para_4.right()
            // The opening balance is rounded to 2 decimals and followed by its BalanceType.
            val openingBalance = walletStatementModel!!.openingBalance[0].OPBal.roundOffAmountToDisplay(2)
            para_4.setText("Opening Balance : ${openingBalance} ${walletStatementModel!!.openingBalance[0].BalanceType}")
            var layout_1 = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f
            )
            layout_1.setMargins(0, 5, 0, 5)
            para_4.setLayout(layout_1)
            bodyView.addView(para_4)

            var seperaterLine_2 = PDFLineSeparatorView(applicationContext)
            seperaterLine_2!!.setBackgroundColor(Color.BLACK)
            bodyView.addView(seperaterLine_2)

            // There are six headings, and their order must match the six cells each data row adds
            // below, or columns misalign.
            val array = arrayOf("Date", "Doc Ref", "Line Memo", "Debit", "Credit", "Running Balance")
            var columnsArrayHeader = array.asIterable()
            var pdfHeader = PDFTableView.PDFTableRowView(applicationContext)
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f
            )
            layoutParams.setMargins(0, 5, 0, 5)

            for (value in columnsArrayHeader) {
                var columnTextView = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                columnTextView!!.italic()
                columnTextView!!.setText(value)
                // The three amount headings are right-aligned to line up with the right-aligned
                // amount cells.
                if (value == "Running Balance" || value == "Debit" || value == "Credit")
                    columnTextView!!.right()

                pdfHeader!!.addToRow(columnTextView!!)
                // The same layout params are applied on every pass, giving the header row a margin
                // of 5 above and below.
                pdfHeader!!.setLayout(layoutParams)
            }

            val ppLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f
            )
            // Data rows use zero margins so consecutive rows sit flush.
            ppLayoutParams.setMargins(0, 0, 0, 0)
            // The table is created from the header row plus the first data row, and later rows are
            // appended. When DocumentList is empty, pdfTableView stays null and only the header row
            // is added.
            var pdfTableView: PDFTableView? = null
            for (i in 0 until walletStatementModel!!.DocumentList.size) {
                var tableRow = PDFTableView.PDFTableRowView(applicationContext)

                var pdfDate = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                pdfDate!!.setText(walletStatementModel!!.DocumentList[i].docDate)
                tableRow!!.addToRow(pdfDate!!)

                var pdfDocRef = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                pdfDocRef!!.setText(walletStatementModel!!.DocumentList[i].DocRef)
                tableRow!!.addToRow(pdfDocRef!!)

                var pdfLineMemo = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                pdfLineMemo!!.setText(walletStatementModel!!.DocumentList[i].LineMemo)
                tableRow!!.addToRow(pdfLineMemo!!)

                var debitAmount = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                val debit = walletStatementModel!!.DocumentList[i].DebitAmount.roundOffAmountToDisplay(2)
                // The check is against the formatted text "0.00", so a zero amount leaves the cell
                // empty and a row usually shows only one of debit or credit.
                if (debit != "0.00") {
                    debitAmount!!.setText(debit)
                }
                debitAmount!!.right()
                tableRow!!.addToRow(debitAmount!!)

                var creditAmount = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                val credit = walletStatementModel!!.DocumentList[i].CreditAmount.roundOffAmountToDisplay(2)
                if (credit != "0.00") {
                    creditAmount!!.setText(credit)
                }
                creditAmount!!.right()
                tableRow!!.addToRow(creditAmount!!)

                var runningBalance = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
                val running = walletStatementModel!!.DocumentList[i].RunningBalance.roundOffAmountToDisplay(2)
                // Each running balance carries its own row's BalanceType.
                runningBalance!!.setText("${running} ${walletStatementModel!!.DocumentList[i].BalanceType}")
                runningBalance!!.right()
                tableRow!!.addToRow(runningBalance!!)

                tableRow.setLayout(ppLayoutParams)
                // The first document row creates the table together with the header row, and every
                // later row is appended to it.
                if (pdfTableView == null) {
                    pdfTableView = PDFTableView(applicationContext, pdfHeader, tableRow)
                } else {
                    pdfTableView!!.addRow(tableRow)
                }
            }
            // With no documents, only the header row is added.
            bodyView.addView(pdfTableView ?: pdfHeader)

            var closingLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0f
            )
            closingLayoutParams.setMargins(0, 2, 0, 0)

            var seperaterLine_4 = PDFLineSeparatorView(applicationContext)
            seperaterLine_4!!.setBackgroundColor(Color.BLACK)
            bodyView.addView(seperaterLine_4)

            var closingBalance = PDFTextView(applicationContext, Vars.TEXT_PARAGRAPH)
            closingBalance!!.bold()
            closingBalance!!.right()
            // The closing balance is the last row's running balance, not a separate total. With no
            // documents it is the opening balance.
            val lastDocument = walletStatementModel!!.DocumentList.lastOrNull()
            // Uses the same 2-decimal rounding as the opening balance. The balance type comes from
            // the same source as the amount, so the two always match.
            val closebal = (lastDocument?.RunningBalance ?: walletStatementModel!!.openingBalance[0].OPBal).roundOffAmountToDisplay(2)
            closingBalance!!.setText("Closing Balance : ${closebal} ${lastDocument?.BalanceType ?: walletStatementModel!!.openingBalance[0].BalanceType}")
            closingBalance.setLayout(closingLayoutParams)
            bodyView.addView(closingBalance)

            var printedAt = PDFTextView(applicationContext, PDFTextView.PDF_TEXT_SIZE.DEXTRA_SMALL)
            // Four leading newlines put space between the closing balance and the printed note.
            printedAt.setText("\n\n\n\n" + walletStatementModel!!.Printed)
            bodyView.addView(printedAt)
        }

        return bodyView
    }

    /**
     * On success the activity closes. On failure, or when no download entry could be created, the
     * preview stays open with no message.
     */
    override fun onNextClicked(pdfFile: File) {
        try {
            // A null URI means no download entry was created, so no toast appears and the preview
            // stays open. IOExceptions are printed and swallowed.
            if (copyFileToDownloads(this, pdfFile) != null) {
                Toast.makeText(this, "file saved into Download/${pdfFile.name}", Toast.LENGTH_LONG).show()
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns the type reported by DocumentFile for the URI, or the generic binary type when none
     * is known.
     */
    fun getMimeTypeForUri(context: Context, finalUri: Uri): String {
        // Get the DocumentFile for the given URI
        val documentFile = DocumentFile.fromSingleUri(context, finalUri)

        // Get the MIME type from the DocumentFile
        val mimeType = documentFile?.type

        // Return the MIME type
        return mimeType ?: "application/octet-stream"
    }

    /**
     * Falls back to the generic binary type when DocumentFile reports no type for the file.
     */
    fun getMimeTypeForFile(finalFile: File): String {
        // Get the DocumentFile for the given file
        val documentFile = DocumentFile.fromFile(finalFile)

        // Get the MIME type from the DocumentFile
        val mimeType = documentFile?.type

        // Return the MIME type
        return mimeType ?: "application/octet-stream"
    }

    /**
     * Returns the URI that was written to, or null when the MediaStore insert fails on Q and
     * later. Any read or write failure is thrown as IOException.
     */
    @Throws(IOException::class)
    fun copyFileToDownloads(context: Context, downloadedFile: File): Uri? {
        val contentResolver: ContentResolver = context.contentResolver
        val contentUri: Uri?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, downloadedFile.name)
                // The MIME type is looked up from the file extension, so a ".pdf" name maps to
                // "application/pdf".
                put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(downloadedFile.path))
                put(MediaStore.MediaColumns.SIZE, downloadedFile.fileSize)
            }

            contentUri = contentResolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues
            )
        } else {
            contentUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    downloadedFile.name
                )
            )
        }

        // When no URI exists, nothing is copied and null is returned.
        contentUri?.let { uri ->
            contentResolver.openOutputStream(uri).use { os ->
                val bBuffer = ByteArray(1024)
                val bis = BufferedInputStream(FileInputStream(downloadedFile.absoluteFile))
                var bLength: Int
                // read returns -1 at end of file. Each pass moves up to 1024 bytes, so a 2500-byte
                // file is written as 1024, 1024 and 452.
                while (bis.read(bBuffer, 0, bBuffer.size).also { bLength = it } != -1) {
                    // If the resolver returns no stream, the writes are skipped and the URI is
                    // still returned.
                    os?.write(bBuffer, 0, bLength)
                }
                os?.flush()
                bis.close()
            }
        }
        return contentUri
    }

    fun getMimeType(url: String): String? {
        // Takes the extension from the path string. An unknown extension makes
        // getMimeTypeFromExtension return null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow enabled in onCreate behaves like Back, and all other items go to the base
        // class.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
