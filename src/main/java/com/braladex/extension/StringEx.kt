/*
 * Extension helpers that parse numeric text, check URL and email syntax with Android patterns,
 * turn a millisecond timestamp string into elapsed seconds, count unread notifications, and join
 * address fields into uppercase display text. The numeric converters read only their argument,
 * never the receiver, and return zero for null, blank or unparsable input. The address builders
 * add a separator only once some text is already present, so missing fields leave no leading
 * separator.
 */
package com.braladex.extension

import android.text.TextUtils
import android.util.Patterns
import com.calneno.model.AddressModel
import com.calneno.model.NotificationsModel
import com.calneno.model.WalletCustomerAddress
import java.util.concurrent.TimeUnit

/**
 * The argument is trimmed and parsed. " 42 " gives 42, while "4.2" throws inside the try and ends
 * at the fallback return.
 */
fun String.convertToInteger(arg: String?): Int {
    try {
        return if (arg != null && arg.trim().isNotEmpty()) {
            arg.trim().toInt()
        } else {
            0
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Reached only when parsing threw.
    return 0
}

fun String.convertToDouble(arg: String?): Double {
    try {
        return if (arg != null && arg.trim().isNotEmpty()) {
            // Exponent forms such as "1e3" parse to 1000.0.
            arg.trim().toDouble()
        } else {
            0.0
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0.0
}

fun String.convertToLong(arg: String?): Long {
    try {
        // Values outside the Long range throw and become 0.
        return if (arg != null && arg.trim().isNotEmpty()) {
            arg.trim().toLong()
        } else {
            0.toLong()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0.toLong()
}

fun String.convertToFloat(arg: String?): Float {
    try {
        return if (arg != null && arg.trim().isNotEmpty()) {
            arg.trim().toFloat()
        } else {
            0.0f
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0.0f
}

/**
 * Matches only when the regex covers the whole string, not just part of it.
 */
fun String.isValidUrl(): Boolean = isNotEmpty() && Patterns.WEB_URL.matcher(this).matches()

fun String.isValidEmail(): Boolean {
    return if (TextUtils.isEmpty(this.trim())) {
        false
    } else Patterns.EMAIL_ADDRESS.matcher(this.trim()).matches()
}

/**
 * The receiver must hold epoch milliseconds as digits, since nothing catches a parse failure.
 * toSeconds truncates, so a difference of 90500 ms gives "90".
 */
fun String.getTimeDifferent(): String {
    return TimeUnit.MILLISECONDS.toSeconds(
        System.currentTimeMillis() - this.toLong()
    ).toString()
}

fun ArrayList<NotificationsModel>.getNotificationCount(): String {
    var count = 0
    for (i in 0 until this.size) {
        // Any status other than exactly "Y" counts as unread.
        if (this[i].viewStatus != "Y") {
            count++
        }
    }
    return count.toString()
}

fun AddressModel.getFormattedAddress(): String {
    var address: String = ""

    if (this.building.isNotEmpty()) {
        address = this.building
    }
    if (this.streetNo.isNotEmpty()) {
        // With an empty building and streetNo "12", the result is "12" rather than ", 12".
        address = if (address.isEmpty()) this.streetNo else "$address, ${this.streetNo}"
    }
    if (this.block.isNotEmpty()) {
        address = if (address.isEmpty()) this.block else "$address, ${this.block}"
    }
    if (this.city.isNotEmpty()) {
        address = if (address.isEmpty()) this.city else "$address, ${this.city}"
    }
    if (this.stateName.isNotEmpty()) {
        address = if (address.isEmpty()) this.stateName else "$address, ${this.stateName}"
    }
    if (this.countryName.isNotEmpty()) {
        address = if (address.isEmpty()) this.countryName else "$address, ${this.countryName}"
    }

    // Kotlin's uppercase() ignores the device locale.
    return address.uppercase()
}

fun WalletCustomerAddress.getFormattedAddress(): String {
    var address: String = ""

    if (this.customerCode.isNotEmpty()) {
        address = this.customerCode
    }
    if (this.customerName.isNotEmpty()) {
        // Code and name sit on separate lines with no comma between them.
        address = if (address.isEmpty()) this.customerName else "$address\n${this.customerName}"
    }
    if (!this.building.isNullOrEmpty()) {
        address = if (address.isEmpty()) this.building!! else "$address,\n${this.building}"
    }
    if (!this.block.isNullOrEmpty()) {
        address = if (address.isEmpty()) this.block!! else "$address,\n${this.block}"
    }
    if (!this.streetNo.isNullOrEmpty()) {
        address = if (address.isEmpty()) this.streetNo!! else "$address,\n${this.streetNo}"
    }
    if (!this.street.isNullOrEmpty()) {
        address = if (address.isEmpty()) this.street!! else "$address,\n${this.street}"
    }
    if (!this.city.isNullOrEmpty()) {
        // The city always carries the " (DT)" suffix.
        address = if (address.isEmpty()) "${this.city} (DT)" else "$address,\n${this.city} (DT)"
    }
    if (!this.state.isNullOrEmpty()) {
        // State and country follow with a bare comma and no line break, giving for example "CITY
        // (DT),STATE,COUNTRY".
        address = if (address.isEmpty()) this.state!! else "$address,${this.state}"
    }
    if (!this.country.isNullOrEmpty()) {
        address = if (address.isEmpty()) this.country!! else "$address,${this.country}"
    }

    return address.uppercase()
}
