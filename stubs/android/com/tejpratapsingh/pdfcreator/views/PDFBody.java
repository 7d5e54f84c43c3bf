// Stand-in for pdfcreator's PDFBody: the ordered body views, split into pages by PDFCreatorActivity.
package com.tejpratapsingh.pdfcreator.views;

import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import java.util.ArrayList;
import java.util.List;

public class PDFBody {
    private final List<PDFView> childViews = new ArrayList<>();

    public PDFBody addView(PDFView view) {
        if (view != null) childViews.add(view);
        return this;
    }

    public List<PDFView> getChildViews() {
        return childViews;
    }
}
