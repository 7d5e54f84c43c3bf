/*
 * Provides extension helpers for Android screens and for price text. Activity helpers build an
 * explicit Intent for a reified class, let the caller fill it in, and then start it or set an OK
 * result. The price helpers run on Double values: getPercentageValue applies the first non-zero
 * discount field of a Products or BrandsList, and getGstValue takes a tax share of whatever amount
 * it is given, so getOfferGSTWithCurrency taxes the price after the discount. Most currency
 * variants round with HALF_EVEN to netDigit places and then format with the en-IN locale, showing
 * exactly netDigit fraction digits.
 */
package com.braladex.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.calneno.model.Products
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import com.calneno.model.BrandsList

/**
 * Returns the Settings.Secure.ANDROID_ID string; the annotation silences the lint check for
 * hardware identifiers.
 */
@SuppressLint("HardwareIds")
fun Context.getDeviceId(): String = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)

/**
 * The Intent targets T and gets init applied before launch; with the default requestCode of -1 the
 * platform starts the activity without delivering a result back.
 */
inline fun <reified T> Activity.launchActivity(
    requestCode: Int = -1,
    options: Bundle? = null,
    init: Intent.() -> Unit = {}
) {
    val intent = newIntent<T>(this)
    intent.init()
    startActivityForResult(intent, requestCode, options)
}

/**
 * T must be an Activity here, and block edits the Intent before it is started from this Context.
 */
inline fun <reified T : Activity> Context.startActivity(block: Intent.() -> Unit = {}) {
    val intent = newIntent<T>(this)
    block(intent)
    startActivity(intent)
}

/**
 * The reified T makes T::class.java available at runtime, so the Intent is explicit for that
 * class.
 */
inline fun <reified T> newIntent(context: Context) =
        Intent(context, T::class.java)

inline fun <reified T> newIntent(context: Context, init: Intent.() -> Unit): Intent =
        newIntent<T>(context).apply(init)

/**
 * Unlike the init overload, body receives the Intent as a plain argument, and the same Intent is
 * returned.
 */
inline fun <reified T> Context.intent(body: (Intent) -> Unit): Intent =
        newIntent<T>(this).also(body)

/**
 * The caller reads the bundle back from the "detail" extra of the result Intent.
 */
fun Activity.setActivityResultOk(options: Bundle? = null) {
    setResult(Activity.RESULT_OK, Intent().apply { putExtra("detail", options) })
}

/**
 * From API 24 the configuration holds a locale list and the first entry is the primary one; older
 * versions expose a single locale field.
 */
fun getCurrentLocale(context: Context): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        context.resources.configuration.locales[0]
    else
        context.resources.configuration.locale
}

/**
 * setResult runs before finish so the OK result is set by the time the activity closes.
 */
fun Activity.finishActivityResultOk() {
    setResult(Activity.RESULT_OK, Intent())
    finish()
}

/**
 * Before Android 11 the toast gets a grey background, white centred text and a centred screen
 * position; from Android 11 it shows unstyled.
 */
fun Context.showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
    val toast: Toast = Toast.makeText(this, text, duration)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        val toastView = toast.view
        toastView?.setBackgroundColor(Color.GRAY)
        val messageView = (toastView as LinearLayout).findViewById<TextView>(android.R.id.message)
        messageView.setTextColor(Color.WHITE)
        messageView.gravity = Gravity.CENTER
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    } else {
        toast.show()
    }
}

fun Context.showToast(resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    val toast: Toast = Toast.makeText(this, this.getString(resId), duration)
    // Text toasts have no accessible view from Android 11 on
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        val toastView = toast.view
        toastView?.setBackgroundColor(Color.GRAY)
        val messageView = (toastView as LinearLayout).findViewById<TextView>(android.R.id.message)
        messageView.setTextColor(Color.WHITE)
        messageView.gravity = Gravity.CENTER
        toast.setGravity(Gravity.CENTER, 0, 0)
    }
    toast.show()
}

/**
 * Rounds to netDigit places with HALF_EVEN, e.g. 12.345678 with the default 4 gives 12.3457.
 */
fun Double.roundOffAmount(netDigit: Int = 4): Double {
    return BigDecimal(this).setScale(netDigit, RoundingMode.HALF_EVEN).toDouble()
}

fun bigDecimalData(data: String): String {
    if (!TextUtils.isEmpty(data)) {
        val amount: BigDecimal = BigDecimal(data.toDouble())
        // The grouping size comes from the last separator, so it is 3, and two fraction digits are
        // forced, e.g. "1234567.5" becomes "1,234,567.50".
        val formatter = DecimalFormat(",##,###.00")
        return formatter.format(amount)
    }
    return ""
}

fun Context.setDrawable(resId: Int) {
    ContextCompat.getDrawable(this, resId)
}

/**
 * The status bar height is looked up by its platform resource name and stays 0 when the lookup
 * finds nothing, so the full display height is returned then.
 */
fun Context.getScreenHeight(): Int {
    var result = 0
    val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = this.resources.getDimensionPixelSize(resourceId)
    }
    return resources.displayMetrics.heightPixels - result
}

/**
 * Rounds first, then forces exactly netDigit fraction digits so trailing zeros are kept in the
 * en-IN currency text.
 */
fun Double.roundOffWithCurrencySymbol(netDigit: Int = 4): String {
    val decimal = BigDecimal(this).setScale(netDigit, RoundingMode.HALF_EVEN)
    val netFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
    netFormat.maximumFractionDigits = netDigit
    netFormat.minimumFractionDigits = netDigit
    return netFormat.format(decimal)
}

/**
 * Same steps as roundOffWithCurrencySymbol, so both give the same output for the same input.
 */
fun Double.roundOffWithCurrencySymbol1(netDigit: Int = 4): String {
    val decimal = BigDecimal(this).setScale(netDigit, RoundingMode.HALF_EVEN)
    val netFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
    netFormat.maximumFractionDigits = netDigit
    netFormat.minimumFractionDigits = netDigit
    return netFormat.format(decimal)
}

/**
 * The value is always rounded to four places first, whatever netDigit is; the formatter then shows
 * exactly netDigit fraction digits with en-IN grouping and no currency symbol.
 */
fun Double.roundOffAmountToDisplay(netDigit: Int = 4): String {
    val amount = this.roundOffAmount(4)
    val formatter = NumberFormat.getInstance(Locale("en", "in"))
    formatter.maximumFractionDigits = netDigit
    formatter.minimumFractionDigits = netDigit
    return formatter.format(amount)
}

/**
 * Gives the plain BigDecimal text at the given scale, e.g. 12.5 with 3 gives "12.500".
 */
fun Double.roundOffValue(netDigit: Int = 3): String {
    return BigDecimal(this).setScale(netDigit, RoundingMode.HALF_EVEN).toString()
}

/**
 * Fields are checked in order percentage, discountPercent, amount, discountAmount, and only the
 * first non-zero one builds the label; "" comes back when none is set.
 */
fun Products.displayPercentageValue(): String {
    if (percentage != null && percentage != 0.0) {
        val roundOff = (percentage ?: 0.0).roundOffValue(2)
        // A whole number drops its ".00", e.g. 10.0 gives "10 %\nOFF" while 12.5 gives "12.50
        // %\nOFF".
        return (if (roundOff.endsWith(".00")) {
            roundOff.replace(".00", "")
        } else roundOff).plus(" %\nOFF")
    } else if (discountPercent != null && discountPercent?.isNotEmpty() == true && discountPercent?.toDouble() != 0.0) {
        // The string goes to BigDecimal unchanged, so its written digits are rounded directly,
        // e.g. "12.345" becomes "12.34" under HALF_EVEN.
        val roundOff = BigDecimal(discountPercent!!).setScale(2, RoundingMode.HALF_EVEN).toString()
        return (if (roundOff.endsWith(".00")) {
            roundOff.replace(".00", "")
        } else roundOff).plus(" %\nOFF")
    } else if (amount != null && amount != 0.0) {
        // A flat discount is shown in currency with two decimals followed by the unit, e.g. a uom
        // of kg gives "…\nper kg\nOFF".
        return (amount!!.roundOffWithCurrencySymbol(2)).plus("\nper $uom\nOFF")
    } else if (discountAmount != null && discountAmount?.isNotEmpty() == true && discountAmount?.toDouble() != 0.0) {
        val discountAmountValue =
            (discountAmount?.toDouble()?.roundOffWithCurrencySymbol(2))?.plus("\nper $uom\nOFF")
        return discountAmountValue.toString()
    } else return ""
}

/**
 * Same field order and label format as the Products version, read from the capitalised BrandsList
 * fields.
 */
fun BrandsList.displayPercentageValue(): String {
    if (Percentage != null && Percentage != 0.0) {
        val roundOff = (Percentage ?: 0.0).roundOffValue(2)
        return (if (roundOff.endsWith(".00")) {
            roundOff.replace(".00", "")
        } else roundOff).plus(" %\nOFF")
    } else if (DiscountPercent != null && DiscountPercent?.isNotEmpty() == true && DiscountPercent?.toDouble() != 0.0) {
        val roundOff = BigDecimal(DiscountPercent!!).setScale(2, RoundingMode.HALF_EVEN).toString()
        return (if (roundOff.endsWith(".00")) {
            roundOff.replace(".00", "")
        } else roundOff).plus(" %\nOFF")
    } else if (Amount != null && Amount != 0.0) {
        return (Amount!!.roundOffWithCurrencySymbol(2)).plus("\nper $UOM\nOFF")
    } else if (DiscountAmount != null && DiscountAmount?.isNotEmpty() == true && DiscountAmount?.toDouble() != 0.0) {
        val discountAmountValue =
            (DiscountAmount?.toDouble()?.roundOffWithCurrencySymbol(2))?.plus("\nper $UOM\nOFF")
        return discountAmountValue.toString()
    } else return ""
}

// Applies the first discount that is set: percentage, discount percent, amount, discount amount
fun Double.getPercentageValue(product: Products): Double {
    // Starts from the price itself, so it is returned unchanged when no discount field is set.
    var calculatedValue = this
    if (product.percentage != null && product.percentage != 0.0) {
        // A percentage removes that share of the price, e.g. 200.0 at 10 gives 180.0.
        calculatedValue = this.minus(((product.percentage ?: 0.0) / 100 * this))
    } else if (product.discountPercent != null && product.discountPercent?.isNotEmpty() == true && product.discountPercent?.toDouble() != 0.0) {
        calculatedValue =
            this.minus((product.discountPercent?.toDouble() ?: 0.0) / 100 * this).toDouble()
    } else if (product.amount != null && product.amount != 0.0) {
        // Amount fields are subtracted as flat values, not as percentages.
        calculatedValue = this.minus(product.amount ?: 0.0)
    } else if (product.discountAmount != null && product.discountAmount?.isNotEmpty() == true && product.discountAmount?.toDouble() != 0.0) {
        calculatedValue = this.minus(product.discountAmount?.toDouble() ?: 0.0)
    }
    return calculatedValue
}

/**
 * BrandsList counterpart of getPercentageValue, with the same field order.
 */
fun Double.getPercentageValue1(brandsList: BrandsList): Double {
    var calculatedValue = this
    if (brandsList.Percentage != null && brandsList.Percentage != 0.0) {
        calculatedValue = this.minus(((brandsList.Percentage ?: 0.0) / 100 * this))
    } else if (brandsList.DiscountPercent != null && brandsList.DiscountPercent?.isNotEmpty() == true && brandsList.DiscountPercent?.toDouble() != 0.0) {
        calculatedValue =
            this.minus((brandsList.DiscountPercent?.toDouble() ?: 0.0) / 100 * this).toDouble()
    } else if (brandsList.Amount != null && brandsList.Amount != 0.0) {
        calculatedValue = this.minus(brandsList.Amount ?: 0.0)
    } else if (brandsList.DiscountAmount != null && brandsList.DiscountAmount?.isNotEmpty() == true && brandsList.DiscountAmount?.toDouble() != 0.0) {
        calculatedValue = this.minus(brandsList.DiscountAmount?.toDouble() ?: 0.0)
    }
    return calculatedValue
}

/**
 * Applies the product discount, then rounds and formats it, e.g. 200.0 at percentage 10 with
 * netDigit 2 gives 180.00 in en-IN currency form.
 */
fun Double.getPercentageValueWithCurrency(product: Products, netDigit: Int = 4): String {
    val amount = this.getPercentageValue(product)
    val decimal = BigDecimal(amount).setScale(netDigit, RoundingMode.HALF_EVEN)
    val netFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
    netFormat.maximumFractionDigits = netDigit
    netFormat.minimumFractionDigits = netDigit
    return netFormat.format(decimal)
}

/**
 * Unlike the product labels there is no space or OFF text, e.g. 7.5 gives "7.50%" and 18.0 gives
 * "18%".
 */
fun Double.displayPercentageValue(): String {
    return (this.roundOffValue(2).let {
        if (it.endsWith(".00")) {
            it.replace(".00", "")
        } else it
    }).plus("%")
}

fun Double.getGstValue(product: Products, netDigit: Int = 4): Double {
    // This returns only the tax portion, e.g. 180.0 at rate 18 gives 32.4. When taxRate is null,
    // there is no tax and 0.0 comes back.
    return if (product.taxRate != null) {
        this * (product.taxRate!! / 100)
    } else 0.0
}

/**
 * BrandsList counterpart of getGstValue: TaxRate is a percentage, and a null rate gives 0.0.
 */
fun Double.getGstValue1(brandsList: BrandsList, netDigit: Int = 4): Double {
    return if (brandsList.TaxRate != null) {
        this * (brandsList.TaxRate!! / 100)
    } else 0.0
}

/**
 * Only the tax share is formatted, not the price plus tax.
 */
fun Double.getGstWithCurrency(product: Products, netDigit: Int = 4): String {
    val amount = this.getGstValue(product, netDigit)
    val decimal = BigDecimal(amount).setScale(netDigit, RoundingMode.HALF_EVEN)
    val netFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
    netFormat.maximumFractionDigits = netDigit
    netFormat.minimumFractionDigits = netDigit
    return netFormat.format(decimal)
}

/**
 * Tax is taken after the discount, e.g. 200.0 with percentage 10 and taxRate 18 gives 180.0, then
 * 32.4, shown as 32.40 with netDigit 2.
 */
fun Double.getOfferGSTWithCurrency(product: Products, netDigit: Int = 4): String {
    val amount = this.getPercentageValue(product).getGstValue(product, netDigit)
    val decimal = BigDecimal(amount).setScale(netDigit, RoundingMode.HALF_EVEN)
    val netFormat = NumberFormat.getCurrencyInstance(Locale("en", "in"))
    netFormat.maximumFractionDigits = netDigit
    netFormat.minimumFractionDigits = netDigit
    return netFormat.format(decimal)
}
