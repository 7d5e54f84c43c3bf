package com.calneno.utils

import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView

/** Text sizes of the account statement PDF. */
object Vars {
    val TEXT_HEADER = PDFTextView.PDF_TEXT_SIZE.H3
    val TEXT_PARAGRAPH = PDFTextView.PDF_TEXT_SIZE.P
}
