/*
 * Persists user, language, location, token and shopping-cart state in a SecurePreferences store
 * held in the companion object, so every instance reads and writes the same store. Constructing an
 * instance injects it and then opens that store; all accessors dereference prefs with !! and throw
 * if no instance has been built yet. Typed write and get helpers sit under string properties, each
 * bound to one key with its own default. The cart is one JSON array string: cartItemList parses it
 * afresh on each access, and updateCartItems edits that copy and writes the whole list back.
 */
package com.calneno.preferences

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.braladex.extension.roundOffValue
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.securepreferences.SecurePreferences
import com.calneno.MyApplication
import com.calneno.R
import com.calneno.model.Products
import java.util.UUID

@Suppress("PrivatePropertyName", "PropertyName")
class AppPreferenceManager(myApplication: MyApplication) {

    init {
        myApplication.appComponent.inject(this)
        // Reassigns the shared companion prefs, so a later instance replaces the store used by
        // earlier ones.
        initPreference(myApplication.applicationContext)
    }


    companion object {
        /**
         * Null until the first constructor runs; shared by all instances.
         */
        private var prefs: SharedPreferences? = null
        private const val KEY_VERSION_NAME = "versionName"
        private const val KEY_ACCESS_TOKEN = "accessToken"
        private const val KEY_FIREBASE_TOKEN = "firebaseToken"
        private const val KEY_LANGUAGES_LIST = "languages.list"
        private const val KEY_USER_ID = "user.id"
        private const val KEY_USER_NAME = "user.name"
        private const val KEY_USER_EMAIL = "user.email"
        private const val KEY_USER_DBID = "user.dbid"
        private const val KEY_USER_MOBILE = "user.mobile"
        private const val KEY_USER_IMAGE = "user.image"
        private const val KEY_USER_STATE = "user.state"
        private const val KEY_LANGUAGE_CODE = "language.code"
        private const val KEY_LANGUAGE_NAME = "language.name"
        private const val KEY_LANGUAGE_ID = "language.id"
        private const val KEY_CMS = "cms"
        private const val KEY_ABOUT_US = "cms.about_us"
        private const val KEY_LAT = "lat"
        private const val KEY_LNG = "lng"
        private const val KEY_LAST_UPDATED_LAT_LNG_TIME = "latlng.lastupdated"
        private const val KEY_DB = "encryptionKeyDB"
        private const val KEY_CART_ITEMS = "cartItems"
        /**
         * The only public key, so other code can refer to the notification count key directly.
         */
        const val KEY_NOTIFICATION_COUNT = "notification_count"
    }


    private fun initPreference(context: Context) {
        prefs = SecurePreferences(
            context,
            context.getString(R.string.preference_password),
            context.getString(R.string.preference_name)
        )
    }

    private fun write(
        key: String,
        value: String
    ) {
        // apply() persists in the background, but the new value is visible to the next read at
        // once.
        prefs!!.edit().putString(key, value).apply()
    }

    private fun write(
        key: String,
        value: Int
    ) {
        prefs!!.edit().putInt(key, value).apply()
    }

    private fun write(
        value: LatLng
    ) {
        // Latitude and longitude are stored as strings in two separate edits, and getLatLng
        // returns them only when both keys exist.
        prefs!!.edit().putString(KEY_LAT, value.latitude.toString()).apply()
        prefs!!.edit().putString(KEY_LNG, value.longitude.toString()).apply()
    }

    private fun write(
        key: String,
        value: Boolean
    ) {
        prefs!!.edit().putBoolean(key, value).apply()
    }

    private fun getInt(
        key: String
    ): Int {
        // A missing key yields -1, so -1 stands for an absent value.
        return if (prefs!!.contains(key)) prefs!!.getInt(key, -1) else -1
    }

    private fun getString(
        key: String,
        defaultValue: String = ""
    ): String {
        // Because of the contains check, a stored empty string is returned as is, and only an
        // absent key falls back to defaultValue.
        return if (prefs!!.contains(key)) prefs!!.getString(key, defaultValue)!! else defaultValue
    }

    private fun getLatLng(): LatLng {
        // Both coordinates must be present; for example, a store holding only lat yields
        // LatLng(0.0, 0.0).
        return if (prefs!!.contains(KEY_LAT) && prefs!!.contains(KEY_LNG)) {
            LatLng(
                prefs!!.getString(KEY_LAT, "0.0")!!.toDouble(),
                prefs!!.getString(KEY_LNG, "0.0")!!.toDouble()
            )
        } else {
            LatLng(
                0.0,
                0.0
            )
        }
    }

    fun clearAll() {
        // Language settings and the last location are read before the clear and written back after
        // it, so they survive; everything else, including the encryption key, is removed. Because
        // the getters return defaults, an absent languageCode is rewritten as "en" and an absent
        // location as 0.0, 0.0.
        val languages = this.languages
        val languageName = this.languageName
        val languageCode = this.languageCode
        val languageId = this.languageId
        val currentLatLng = this.currentLatLng

        prefs!!.edit().clear().apply()

        this.languages = languages
        this.languageName = languageName
        this.languageCode = languageCode
        this.languageId = languageId
        this.currentLatLng = currentLatLng
    }


    private fun generateTempToken(): String {
        // Each UUID string loses its dashes and leaves 32 hex characters, so the two together give
        // a 64-character token.
        return UUID.randomUUID().toString()
                .replace("-".toRegex(), "") + UUID.randomUUID().toString()
                .replace("-".toRegex(), "")
    }


    /**
     * Writes a key only when none is stored, so repeated calls keep the first key; after clearAll
     * the next call generates a new one.
     */
    fun setEncryptionKey() {
        if (!hasEncryptionKey()) write(
            KEY_DB,
            generateTempToken()
        )

    }


    var languages: String
        get() = getString(
            KEY_LANGUAGES_LIST,
            ""
        )
        set(value) {
            write(
                KEY_LANGUAGES_LIST,
                value
            )
        }


    var userId: String
        get() = getString(
            KEY_USER_ID,
            ""
        )
        set(value) {
            write(
                KEY_USER_ID,
                value
            )
        }

    /**
     * Stored as a string; reads default to "0" when the key is absent.
     */
    var notificationCount: String
        get() = getString(
            KEY_NOTIFICATION_COUNT,
            "0"
        )
        set(value) {
            write(
                KEY_NOTIFICATION_COUNT,
                value
            )
        }

    var userName: String
        get() = getString(
            KEY_USER_NAME,
            ""
        )
        set(value) {
            write(
                KEY_USER_NAME,
                value
            )
        }

    var userEmail: String
        get() = getString(
            KEY_USER_EMAIL,
            ""
        )
        set(value) {
            write(
                KEY_USER_EMAIL,
                value
            )
        }

    var userDBID: String
        get() = getString(
            KEY_USER_DBID,
            ""
        )
        set(value) {
            write(
                KEY_USER_DBID,
                value
            )
        }

    var versionName: String
        get() = getString(
            KEY_VERSION_NAME,
            ""
        )
        set(value) {
            write(
                KEY_VERSION_NAME,
                value
            )
        }

    var userImage: String
        get() = getString(
            KEY_USER_IMAGE,
            ""
        )
        set(value) {
            write(
                KEY_USER_IMAGE,
                value
            )
        }

    var userMobile: String
        get() = getString(
            KEY_USER_MOBILE,
            ""
        )
        set(value) {
            write(
                KEY_USER_MOBILE,
                value
            )
        }


    var userState: String
        get() = getString(
            KEY_USER_STATE,
            ""
        )
        set(value) {
            write(
                KEY_USER_STATE,
                value
            )
        }

    /**
     * Defaults to "en" when no language code is stored.
     */
    var languageCode: String
        get() = getString(
            KEY_LANGUAGE_CODE, "en"
        )
        set(value) {
            write(
                KEY_LANGUAGE_CODE,
                value
            )
        }

    var languageName: String
        get() = getString(
            KEY_LANGUAGE_NAME, ""
        )
        set(value) {
            write(
                KEY_LANGUAGE_NAME,
                value
            )
        }

    var languageId: String
        get() = getString(
            KEY_LANGUAGE_ID, ""
        )
        set(value) {
            write(
                KEY_LANGUAGE_ID,
                value
            )
        }



    var accessToken: String
        get() = getString(KEY_ACCESS_TOKEN)
        set(value) {
            write(
                KEY_ACCESS_TOKEN,
                value
            )
        }

    var firebaseToken: String
        get() = getString(KEY_FIREBASE_TOKEN)
        set(value) {
            write(
                KEY_FIREBASE_TOKEN,
                value
            )
        }

    /**
     * Holds the cart as a JSON array string; the "[]" default makes cart parsing yield an empty
     * list.
     */
    var cartItems: String
        get() = getString(KEY_CART_ITEMS, "[]")
        set(value) {
            write(KEY_CART_ITEMS, value)
        }

    var cmsPages: String
        get() = getString(KEY_CMS)
        set(value) {
            write(KEY_CMS, value)
        }


    /*App info related*/
    var versionSkipped: String
        get() = getString("versionSkipped")
        set(value) {
            write(
                "versionSkipped",
                value
            )
        }

    var currentLatLng: LatLng
        get() = getLatLng()
        set(value) {
            write(value)
        }

    var lastUpdatedLatLngTime: String
        get() = getString(KEY_LAST_UPDATED_LAT_LNG_TIME)
        set(lastUpdatedTime) {
            write(KEY_LAST_UPDATED_LAT_LNG_TIME, lastUpdatedTime)
        }


    private fun hasEncryptionKey(): Boolean {
        return !TextUtils.isEmpty(
            getString(KEY_DB)
        )
    }

    /**
     * Empty string until setEncryptionKey has stored a key.
     */
    val encryptionKey: String
        get() {
            return getString(KEY_DB)
        }

    val cartItemList: ArrayList<Products>
        get() {
            // The TypeToken keeps the generic element type, so Gson builds Products objects rather
            // than maps.
            val listType = object :
                TypeToken<ArrayList<Products>?>() {}.type
            // Each access parses a new list, so changes to it are lost unless they are serialized
            // back into cartItems.
            return Gson().fromJson(
                cartItems, listType
            ) as ArrayList<Products>
        }

    fun clearCartItems() {
        cartItems = "[]"
    }

    val cartCount: String
        get() {
            val listType = object :
                TypeToken<ArrayList<Products>?>() {}.type
            // Counts by parsing the whole JSON array and returns the size as a string; for
            // example, three stored items give "3".
            return (Gson().fromJson(
                cartItems, listType
            ) as ArrayList<Products>).size.toString()
        }

    fun updateCartItems(
        product: Products,
        isUpdate: Boolean = true
    ) {
        // Works on a freshly parsed copy; only the final toJson write persists changes.
        val items = cartItemList
        var updatedExistedQuantity = false
        for (i in 0 until items.size) {
            // Items match by itemCode only; the first match is handled and the loop then breaks,
            // which also keeps removeAt from shifting items under the index walk.
            if (items[i].itemCode == product.itemCode) {
                if (isUpdate) {
                    var hasAltUom = true
                    if (product.altUOM.isNullOrEmpty()) {
                        hasAltUom = false
                    }
                    // For Chainlink, the stored item takes the new height and length, and quantity
                    // becomes their product passed through roundOffValue; for example, 2.0 by 3.5
                    // gives 7.0 before rounding.
                    if (hasAltUom && product.altUOM == "Chainlink") {
                        items[i].chnHeight = product.chnHeight
                        items[i].chnLength = product.chnLength
                        // Chainlink quantity is the rounded area (height x length)
                        product.quantity =
                            (product.chnHeight!! * product.chnLength!!)
                                .roundOffValue().toDouble()
                    } else if (product.quantity == null) {
                        // Without an explicit quantity, the stored item keeps its current
                        // quantity, because getProductQuantity returns it (or 1.0).
                        product.quantity = getProductQuantity(product)
                    }
                    items[i].quantity = product.quantity
                    // Clears quantity on the caller's product after copying it, so the passed
                    // instance is changed by this call.
                    product.quantity = null
                } else {
                    // With isUpdate false, the matching item is removed from the cart.
                    items.removeAt(i)
                }
                updatedExistedQuantity = true

                break
            }
        }
        // When nothing matches, the product itself is appended with quantity defaulting to 1.0,
        // because getProductQuantity finds no stored entry; this happens whether or not isUpdate
        // is true.
        if (!updatedExistedQuantity) {
            if (product.quantity == null) {
                product.quantity = getProductQuantity(product)
            }
            items.add(product)
        }
        // The whole list is serialized and stored, replacing the previous cart string.
        cartItems = Gson().toJson(items)
    }


    /**
     * Returns the stored quantity for the item code, or 1.0 if it is not in the cart. The loop has
     * no break, so the last match wins, and a stored null quantity throws on !!.
     */
    fun getProductQuantity(product: Products): Double {
        var itemQuantity = 1.0
        val items = cartItemList
        for (i in 0 until items.size) {
            if (items[i].itemCode == product.itemCode)
                itemQuantity = items[i].quantity!!
        }
        return itemQuantity
    }

    /**
     * Returns the stored chain height for the item code, or 1.0 when the item is absent or has no
     * height.
     */
    fun getProductChnHeight(product: Products): Double {
        var height = 1.0
        val items = cartItemList
        for (i in 0 until items.size) {
            if (items[i].itemCode == product.itemCode) {
                if (items[i].chnHeight != null) {
                    height = items[i].chnHeight!!
                }
            }
        }
        return height
    }

    /**
     * Same lookup as getProductChnHeight, but for chnLength, also defaulting to 1.0.
     */
    fun getProductChnLength(product: Products): Double {
        var length = 1.0
        val items = cartItemList
        for (i in 0 until items.size) {
            if (items[i].itemCode == product.itemCode) {
                if (items[i].chnLength != null) {
                    length = items[i].chnLength!!
                }
            }
        }
        return length
    }

}
