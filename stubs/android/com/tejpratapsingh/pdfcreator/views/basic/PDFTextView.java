// Stand-in for pdfcreator's PDFTextView: a TextView with one of the fixed PDF text sizes (in points).
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The TextView gets the size in SP, but PDFUtil reads the enum value as points.
 */
public class PDFTextView extends PDFView {
    public enum PDF_TEXT_SIZE {
        DEXTRA_SMALL(7), SMALL(8), P(10), H3(12), H2(14), H1(16), HEADER(18);

        private final int size;

        PDF_TEXT_SIZE(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    private final PDF_TEXT_SIZE textSize;

    public PDFTextView(Context context, PDF_TEXT_SIZE textSize) {
        super(new TextView(context));
        this.textSize = textSize;
        getView().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.getSize());
    }

    public PDFTextView setText(String text) {
        getView().setText(text);
        return this;
    }

    public PDF_TEXT_SIZE getTextSize() {
        return textSize;
    }

    @Override
    public TextView getView() {
        return (TextView) view;
    }
}
