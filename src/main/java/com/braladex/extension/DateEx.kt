/*
 * Converts date and time strings between server patterns and display patterns, and measures month
 * gaps between calendars. Each converter builds new SimpleDateFormat objects on every call. It
 * parses the receiver with a fixed input pattern and formats the result with the chosen output
 * zone. Failures are printed and replaced by a default, an empty string or the input itself. The
 * functions that take a defaultValue also screen out a zero sentinel and the empty string before
 * parsing.
 */
package com.braladex.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

const val ddMMyyyy_HHmmss = "dd-MM-yyyy hh:mm:ss a"

const val ddMMyyyy = "dd-MM-yyyy"

const val serverDateTimeFormat = "yyyy-MM-dd HH:mm:ss"

const val serverDateFormat = "yyyy-MM-dd"

/**
 * Counts calendar-month boundaries and ignores days, so 31 Jan to 1 Feb gives 1 and 1 Jan 2023 to
 * 31 Mar 2024 gives 12+2 = 14. The result is negative when endCal is earlier, and a null endCal
 * yields 12.
 */
fun Calendar.getMonthsDiff(endCal:Calendar?): Int {
    if (endCal!=null) {
            return ( (endCal.get(Calendar.YEAR) - get(Calendar.YEAR)) * 12 + endCal.get(Calendar.MONTH) - get(Calendar.MONTH))
    }
    return 12

}



/**
 * The pattern here is the same as ddMMyyyy, so formatPaymentDate can take this result.
 */
fun getTodayDate():String{
    val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
    return sdf.format(Calendar.getInstance().time)
}

/**
 * The receiver is the pattern, as in serverDateFormat.getCurrentDateTimeInFormat(), and the time
 * is formatted in the device's default zone.
 */
fun String.getCurrentDateTimeInFormat():String{
    val sdf = SimpleDateFormat(this, Locale.US)
    return sdf.format(Calendar.getInstance().time)
}

/**
 * Parsing and formatting both use the default zone, so only the layout changes: "2024-03-05
 * 14:07:09" with ddMMyyyy_HHmmss becomes "05-03-2024 02:07:09 PM". The zero timestamp, an empty
 * string or an unparseable value returns defaultValue.
 */
fun String.formatLocalDateTimeFromString(pattern:String,defaultValue:String):String{
    var formattedDate = defaultValue

    if (!this.equals("0000-00-00 00:00:00", ignoreCase = true) && !this.equals("", ignoreCase = true)) {
        try {
            val inputFormat = SimpleDateFormat(serverDateTimeFormat, Locale.US)
            val date = inputFormat.parse(this)
            val outputFormat = SimpleDateFormat(pattern, Locale.US)
            outputFormat.timeZone = TimeZone.getDefault()
            formattedDate = outputFormat.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return formattedDate
}

/**
 * Works the same way for date-only input, so any time fields in pattern print as midnight:
 * "2024-03-05" with ddMMyyyy gives "05-03-2024".
 */
fun String.formatLocalDateFromString(pattern:String,defaultValue:String):String{
    var formattedDate = defaultValue

    if (!this.equals("0000-00-00", ignoreCase = true) && !this.equals("", ignoreCase = true)) {
        try {
            val inputFormat = SimpleDateFormat(serverDateFormat, Locale.US)
            val date = inputFormat.parse(this)
            val outputFormat = SimpleDateFormat(pattern, Locale.US)
            outputFormat.timeZone = TimeZone.getDefault()
            formattedDate = outputFormat.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return formattedDate
}

/**
 * Has no sentinel check, and any parse failure returns an empty string instead of a default.
 */
fun String.formatDate(): String {
    return try {
        val inputFormat = SimpleDateFormat(serverDateTimeFormat, Locale.US)
        val date = inputFormat.parse(this)
        val outputFormat = SimpleDateFormat(ddMMyyyy_HHmmss, Locale.US)
        outputFormat.timeZone = TimeZone.getDefault()
        outputFormat.format(date!!)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Keeps only the date of a server timestamp: "2024-03-05 14:07:09" gives "05-03-2024". Failures
 * return an empty string.
 */
fun String.showFormattedDate(): String {
    try {
        val inputFormat = SimpleDateFormat(serverDateTimeFormat, Locale.US)
        val date = inputFormat.parse(this)
        val outputFormat = SimpleDateFormat(ddMMyyyy, Locale.US)
        outputFormat.timeZone = TimeZone.getDefault()
        return outputFormat.format(date!!)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return ""
}

/**
 * Rewrites a dd-MM-yyyy string, such as the output of getTodayDate, with slashes: "05-03-2024"
 * gives "05/03/2024". Unparseable input is returned unchanged.
 */
fun String.formatPaymentDate(): String {
    try {
        val inputFormat = SimpleDateFormat(ddMMyyyy, Locale.US)
        val date = inputFormat.parse(this)
        val outputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        return outputFormat.format(date!!)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return this
}

/**
 * Parses a clock time alone, so with pattern "hh:mm a" the input "14:07:00" gives "02:07 PM". Only
 * "00-00-00" and the empty string are screened before parsing.
 */
fun String.formatLocalTimeFromString(pattern:String,defaultValue:String):String {
    var formattedDate = defaultValue
    if (!this.equals("00-00-00", ignoreCase = true) && !this.equals("", ignoreCase = true)) {
        try {
            val inputFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
            val date = inputFormat.parse(this)
            val outputFormat = SimpleDateFormat(pattern, Locale.US)
            outputFormat.timeZone = TimeZone.getDefault()
            formattedDate = outputFormat.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    return formattedDate
}

/**
 * Reads the input as UTC and writes it in the device zone: in a UTC+5:30 zone, "2024-03-05
 * 14:07:09" with serverDateTimeFormat gives "2024-03-05 19:37:09".
 */
fun String.formatUTCDateTimeToLocal(pattern:String,defaultValue:String):String {
    var formattedDate = defaultValue
    if (!this.equals("0000-00-00 00:00:00", ignoreCase = true) && !this.equals("", ignoreCase = true)) {
        try {
            val inputFormat = SimpleDateFormat(serverDateTimeFormat, Locale.ENGLISH)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormat.parse(this)
            val outputFormat = SimpleDateFormat(pattern, Locale.US)
            outputFormat.timeZone = TimeZone.getDefault()
            formattedDate = outputFormat.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    return formattedDate
}

/**
 * Does the reverse, reading the input in the device zone and writing it as UTC, so in UTC+5:30
 * "2024-03-05 19:37:09" gives "2024-03-05 14:07:09".
 */
fun String.formatLocalDateTimeToUTC(pattern:String,defaultValue:String):String {
    var formattedDate = defaultValue
    if (!this.equals("0000-00-00 00:00:00", ignoreCase = true) && !this.equals("", ignoreCase = true)) {
        try {
            val inputFormat = SimpleDateFormat(serverDateTimeFormat, Locale.US)
            val date = inputFormat.parse(this)
            val outputFormat = SimpleDateFormat(pattern, Locale.US)
            outputFormat.timeZone = TimeZone.getTimeZone("UTC")
            formattedDate = outputFormat.format(date!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    return formattedDate
}
