// Stand-in for the calendardaterangepicker library's DateRangeCalendarView (com.archit): a plain row with
// the two navigation images and the selected range as text; no month grid.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

public class DateRangeCalendarView extends LinearLayout {
    private final ImageView navLeft;
    private final ImageView navRight;
    private final TextView range;
    private CalendarListener calendarListener;

    public DateRangeCalendarView(Context context) {
        this(context, null);
    }

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        navLeft = new ImageView(context);
        range = new TextView(context);
        navRight = new ImageView(context);
        addView(navLeft);
        addView(range, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(navRight);
    }

    public void setSelectedDateRange(Calendar startDate, Calendar endDate) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        range.setText(format.format(startDate.getTime()) + " - " + format.format(endDate.getTime()));
    }

    public void setNavLeftImage(Drawable drawable) {
        navLeft.setImageDrawable(drawable);
    }

    public void setNavRightImage(Drawable drawable) {
        navRight.setImageDrawable(drawable);
    }

    /**
     * This stub only stores the listener and never calls it, since it has no dates to tap; the
     * library calls it when the user picks dates.
     */
    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }
}
