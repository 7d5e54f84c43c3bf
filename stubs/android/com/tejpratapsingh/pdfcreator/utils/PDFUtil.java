// Stand-in for pdfcreator's PDFUtil (com.tejpratapsingh.pdfcreator): lays PDFViews out as Helvetica text,
// rules and boxes and writes A4 pages with PDFBox (android.graphics.pdf does not run under Robolectric).
package com.tejpratapsingh.pdfcreator.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tejpratapsingh.pdfcreator.views.basic.PDFLineSeparatorView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays a PDFView tree out and writes it with PDFBox instead of drawing the Android views, so the
 * PDF only approximates Android rendering. layout() turns a view into a Block of text, rule and
 * box operations, and write() stacks those blocks down A4 pages.
 */
public final class PDFUtil {
    public interface PDFUtilListener {
        void pdfGenerationSuccess(File savedPDFFile);

        void pdfGenerationFailure(Exception exception);
    }

    private static final float MARGIN = 36;
    private static final float CELL_PADDING = 2;
    public static final float CONTENT_WIDTH = PDRectangle.A4.getWidth() - 2 * MARGIN;
    public static final float CONTENT_HEIGHT = PDRectangle.A4.getHeight() - 2 * MARGIN;

    /** One laid-out view: drawing operations measured top-down from its own top edge. */
    public static final class Block {
        private final List<Op> ops = new ArrayList<>();
        private float height;

        public float getHeight() {
            return height;
        }
    }

    private static final class Op {
        PDType1Font font;
        float size;
        String text;
        float x, y, w, h;
        int color = Color.BLACK;
    }

    private PDFUtil() {
    }

    public static Block layout(PDFView view) throws IOException {
        Block block = new Block();
        block.height = place(view, 0, 0, CONTENT_WIDTH, block.ops);
        return block;
    }

    /** Writes one page per list entry, its blocks stacked from the top margin down. */
    public static void write(List<List<Block>> pages, File file) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (List<Block> blocks : pages) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    float top = PDRectangle.A4.getHeight() - MARGIN;
                    for (Block block : blocks) {
                        for (Op op : block.ops) draw(stream, op, MARGIN, top);
                        top -= block.height;
                    }
                }
            }
            document.save(file);
        }
    }

    private static void draw(PDPageContentStream stream, Op op, float left, float top) throws IOException {
        if (op.font != null) {
            // Text is always drawn black here, whatever colour the TextView has, whereas Android
            // would draw the TextView's own colour.
            stream.setNonStrokingColor(0f, 0f, 0f);
            stream.beginText();
            stream.setFont(op.font, op.size);
            stream.newLineAtOffset(left + op.x, top - op.y);
            stream.showText(op.text);
            stream.endText();
            return;
        }
        stream.setStrokingColor(Color.red(op.color) / 255f, Color.green(op.color) / 255f, Color.blue(op.color) / 255f);
        stream.setLineWidth(0.75f);
        if (op.h > 0) {
            stream.addRect(left + op.x, top - op.y - op.h, op.w, op.h);
        } else {
            stream.moveTo(left + op.x, top - op.y);
            stream.lineTo(left + op.x + op.w, top - op.y);
        }
        stream.stroke();
    }

    /** Lays view out at (x, y) in the given width and returns the height it takes, margins included. */
    private static float place(PDFView view, float x, float y, float width, List<Op> ops) throws IOException {
        View android = view.getView();
        if (android.getVisibility() == View.GONE) return 0;
        float above = 0, below = 0;
        if (android.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) android.getLayoutParams();
            x += margins.leftMargin;
            width -= margins.leftMargin + margins.rightMargin;
            above = margins.topMargin;
            below = margins.bottomMargin;
        }
        y += above;
        float height;
        if (view instanceof PDFTextView) {
            height = placeText((PDFTextView) view, x, y, width, ops);
        } else if (view instanceof PDFLineSeparatorView) {
            Op line = new Op();
            line.x = x;
            line.y = y;
            line.w = width;
            line.color = ((PDFLineSeparatorView) view).getColor();
            ops.add(line);
            // A separator takes one point of height and is stroked as a 0.75-point line, not
            // filled as its one-pixel view.
            height = 1;
        } else if (android instanceof LinearLayout && ((LinearLayout) android).getOrientation() == LinearLayout.HORIZONTAL) {
            height = placeRow(view.getChildViews(), x, y, width, ops);
        } else {
            float padTop = android.getPaddingTop(), padLeft = android.getPaddingLeft();
            float inner = width - padLeft - android.getPaddingRight();
            height = padTop;
            for (PDFView child : view.getChildViews()) {
                height += place(child, x + padLeft, y + height, inner, ops);
            }
            height += android.getPaddingBottom();
            // Any background, whatever its drawable or colour, becomes a black outline around the
            // view's bounds instead of the painted drawable.
            if (android.getBackground() != null) {
                Op box = new Op();
                box.x = x;
                box.y = y;
                box.w = width;
                box.h = height;
                ops.add(box);
            }
        }
        return above + height + below;
    }

    /** Columns share the width by layout weight when every child has one, equally otherwise. */
    private static float placeRow(List<PDFView> children, float x, float y, float width, List<Op> ops) throws IOException {
        float total = 0;
        boolean weighted = !children.isEmpty();
        for (PDFView child : children) {
            ViewGroup.LayoutParams params = child.getView().getLayoutParams();
            float weight = params instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) params).weight : 0;
            if (weight <= 0) weighted = false;
            total += weight;
        }
        float height = 0, cx = x;
        for (PDFView child : children) {
            float share = weighted
                    ? width * ((LinearLayout.LayoutParams) child.getView().getLayoutParams()).weight / total
                    : width / children.size();
            height = Math.max(height, place(child, cx, y, share, ops));
            cx += share;
        }
        return height;
    }

    private static float placeText(PDFTextView view, float x, float y, float width, List<Op> ops) throws IOException {
        TextView text = view.getView();
        int style = text.getTypeface() != null ? text.getTypeface().getStyle() : Typeface.NORMAL;
        boolean bold = (style & Typeface.BOLD) != 0 || text.getPaint().isFakeBoldText();
        boolean italic = (style & Typeface.ITALIC) != 0 || text.getPaint().getTextSkewX() != 0;
        // Only the four Helvetica faces are used; a custom typeface contributes just its bold and
        // italic flags.
        PDType1Font font = bold
                ? (italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD)
                : (italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA);
        // The size is the enum's value in points; the TextView's scaled SP size is not read.
        float size = view.getTextSize().getSize();
        float leading = size * 1.25f;
        x += CELL_PADDING;
        width -= 2 * CELL_PADDING;
        int gravity = Gravity.getAbsoluteGravity(text.getGravity(), View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int alignment = text.getTextAlignment();
        boolean center = gravity == Gravity.CENTER_HORIZONTAL || alignment == View.TEXT_ALIGNMENT_CENTER;
        boolean right = gravity == Gravity.RIGHT || alignment == View.TEXT_ALIGNMENT_VIEW_END
                || alignment == View.TEXT_ALIGNMENT_TEXT_END;
        List<String> lines = wrap(encodable(text.getText().toString(), font), font, size, width);
        for (int i = 0; i < lines.size(); i++) {
            float lineWidth = width(lines.get(i), font, size);
            Op op = new Op();
            op.font = font;
            op.size = size;
            op.text = lines.get(i);
            op.x = center ? x + (width - lineWidth) / 2 : right ? x + width - lineWidth : x;
            op.y = y + i * leading + size;
            ops.add(op);
        }
        return lines.size() * leading;
    }

    /** Replaces tabs and characters the standard font cannot show. */
    private static String encodable(String text, PDType1Font font) {
        StringBuilder out = new StringBuilder();
        for (char c : text.replace("\r", "").replace('\t', ' ').toCharArray()) {
            if (c == '\n') {
                out.append(c);
                continue;
            }
            // A character that Helvetica's encoding cannot show prints as '?', where Android would
            // fall back to another font.
            try {
                font.encode(String.valueOf(c));
                out.append(c);
            } catch (IllegalArgumentException | IOException e) {
                out.append('?');
            }
        }
        return out.toString();
    }

    /** Greedy word wrap; a word wider than the line is cut. */
    private static List<String> wrap(String text, PDType1Font font, float size, float width) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(candidate, font, size) > width) {
                    lines.add(line);
                    candidate = word;
                }
                line = candidate;
                while (line.length() > 1 && width(line, font, size) > width) {
                    int fit = line.length() - 1;
                    while (fit > 1 && width(line.substring(0, fit), font, size) > width) fit--;
                    lines.add(line.substring(0, fit));
                    line = line.substring(fit);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    private static float width(String text, PDType1Font font, float size) throws IOException {
        return font.getStringWidth(text) / 1000 * size;
    }
}
