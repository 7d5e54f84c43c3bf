// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc): no page renderer here; load() reads the
// document with PDFBox, keeps its page count and shows the first page's text.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends TextView {
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final Uri uri;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public void load() {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("Cannot open " + uri);
                try (PDDocument document = PDDocument.load(in)) {
                    PDFTextStripper stripper = new PDFTextStripper();
                    stripper.setStartPage(1);
                    stripper.setEndPage(1);
                    String text = document.getNumberOfPages() > 0 ? stripper.getText(document) : "";
                    pageCount = document.getNumberOfPages();
                    setText(text.trim());
                }
            } catch (IOException e) {
                // Failure throws here, synchronously, in this stub; the library loads in the
                // background and passes load errors to its error listener instead.
                throw new IllegalStateException("Cannot load PDF " + uri, e);
            }
        }
    }
}
