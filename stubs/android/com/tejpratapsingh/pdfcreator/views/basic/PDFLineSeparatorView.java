// Stand-in for pdfcreator's PDFLineSeparatorView: a one-pixel full-width rule.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A separator starts white, so it is invisible on white pages until recoloured.
 */
public class PDFLineSeparatorView extends PDFView {
    private int color = Color.WHITE;

    public PDFLineSeparatorView(Context context) {
        super(new View(context));
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundColor(color);
    }

    public PDFLineSeparatorView setBackgroundColor(int color) {
        this.color = color;
        view.setBackgroundColor(color);
        return this;
    }

    public int getColor() {
        return color;
    }
}
