// Stand-in for pdfcreator's PDFView (com.tejpratapsingh.pdfcreator): wraps a real Android view and keeps
// the PDFView children that PDFUtil lays out into the PDF.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PDFView {
    protected final View view;
    private final List<PDFView> childViews = new ArrayList<>();

    protected PDFView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public PDFView addView(PDFView child) {
        childViews.add(child);
        ((ViewGroup) view).addView(child.getView());
        return this;
    }

    public PDFView setLayout(LinearLayout.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        return this;
    }

    public List<PDFView> getChildViews() {
        return childViews;
    }
}
