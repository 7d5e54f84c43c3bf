// Stand-in for pdfcreator's PDFCreatorActivity (com.tejpratapsingh.pdfcreator): pages the header and body
// views, writes the PDF through PDFUtil and shows the views in a plain preview with a "Next" button.
package com.tejpratapsingh.pdfcreator.activity;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.tejpratapsingh.pdfcreator.utils.PDFUtil;
import com.tejpratapsingh.pdfcreator.views.PDFBody;
import com.tejpratapsingh.pdfcreator.views.PDFHeaderView;
import com.tejpratapsingh.pdfcreator.views.PDFTableView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PDFCreatorActivity extends AppCompatActivity {

    protected abstract PDFHeaderView getHeaderView(int page);

    protected abstract PDFBody getBodyViews();

    protected abstract void onNextClicked(File savedPDFFile);

    /** Told the page count before the headers of the pages are asked for. */
    protected void getPageSize(int pageCount) {
    }

    protected void createPDF(String fileName, PDFUtil.PDFUtilListener listener) {
        try {
            // Tables are split between rows; every other body view stays whole.
            List<PDFView> bodyViews = getBodyViews().getChildViews();
            List<PDFUtil.Block> blocks = new ArrayList<>();
            List<PDFView> startsView = new ArrayList<>();
            for (PDFView view : bodyViews) {
                List<PDFView> parts = view instanceof PDFTableView ? view.getChildViews() : Collections.singletonList(view);
                for (int i = 0; i < parts.size(); i++) {
                    blocks.add(PDFUtil.layout(parts.get(i)));
                    startsView.add(i == 0 ? view : null);
                }
            }
            float headerHeight = Math.max(PDFUtil.layout(getHeaderView(0)).getHeight(), PDFUtil.layout(getHeaderView(1)).getHeight());
            float available = PDFUtil.CONTENT_HEIGHT - headerHeight;

            List<List<PDFUtil.Block>> pages = new ArrayList<>();
            List<List<PDFView>> pageViews = new ArrayList<>();
            float used = 0;
            for (int i = 0; i < blocks.size(); i++) {
                if (pages.isEmpty() || (used > 0 && used + blocks.get(i).getHeight() > available)) {
                    pages.add(new ArrayList<>());
                    pageViews.add(new ArrayList<>());
                    used = 0;
                }
                pages.get(pages.size() - 1).add(blocks.get(i));
                if (startsView.get(i) != null) pageViews.get(pageViews.size() - 1).add(startsView.get(i));
                used += blocks.get(i).getHeight();
            }
            if (pages.isEmpty()) {
                pages.add(new ArrayList<>());
                pageViews.add(new ArrayList<>());
            }
            getPageSize(pages.size());

            LinearLayout preview = new LinearLayout(this);
            preview.setOrientation(LinearLayout.VERTICAL);
            preview.setPadding(16, 16, 16, 16);
            for (int page = 0; page < pages.size(); page++) {
                PDFHeaderView header = getHeaderView(page);
                pages.get(page).add(0, PDFUtil.layout(header));
                preview.addView(header.getView());
                for (PDFView view : pageViews.get(page)) preview.addView(view.getView());
            }
            File file = new File(getFilesDir(), fileName + ".pdf");
            PDFUtil.write(pages, file);

            ScrollView scroll = new ScrollView(this);
            scroll.addView(preview);
            Button next = new Button(this);
            next.setText("Next");
            next.setOnClickListener(v -> onNextClicked(file));
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            root.addView(next, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setContentView(root);
            listener.pdfGenerationSuccess(file);
        } catch (Exception e) {
            listener.pdfGenerationFailure(e);
        }
    }
}
