// Stand-in for pdfcreator's PDFVerticalView: children stacked in a vertical LinearLayout.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.widget.LinearLayout;

public class PDFVerticalView extends PDFView {
    public PDFVerticalView(Context context) {
        super(new LinearLayout(context));
        getView().setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public LinearLayout getView() {
        return (LinearLayout) view;
    }
}
