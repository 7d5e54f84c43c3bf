package com.calneno.utils;

import com.calneno.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Java, so that Kotlin callers may use both getCurrentDate() and currentDate.
 */
public class CommonUtils {

    public CommonUtils(MyApplication myApplication) {
        myApplication.appComponent.inject(this);
    }

    /** Today as dd-MM-yyyy, the form the backend uses for order dates. */
    public String getCurrentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
    }
}
