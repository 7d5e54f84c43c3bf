/*
 * Turns incoming push messages into notifications that open HomeActivity with the message's fields
 * as extras, and reports refreshed push tokens to the backend. onCreate injects the preference
 * store and API service, which the token path needs. onMessageReceived routes on the "body"
 * payload. Bodies containing "ItemCode" go to showNotification, which parses the XML body into
 * JSON and downloads a picture; all others go to showTextNotification. Both builders share one
 * channel id, the same extra keys, and a time-derived notification id that also serves as the
 * PendingIntent request code. onNewToken stores the new token and, once a user email is saved,
 * sends it along with the app version and device name.
 */
package com.calneno.fcm

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calneno.MyApplication
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.preferences.AppPreferenceManager
import com.calneno.webservice.ApiServiceCall
import com.calneno.webservice.ApiServiceInterface

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.URL

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject
import org.json.XML

class MyFirebaseMessagingService : FirebaseMessagingService() {
    @Inject
    lateinit var appPreferenceManager: AppPreferenceManager

    @Inject
    lateinit var webApiService: ApiServiceInterface

    lateinit var myApplication: MyApplication
    override fun onCreate() {
        super.onCreate()
        myApplication = applicationContext as MyApplication
        myApplication.appComponent.inject(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)


        // The "body" entry is required: if it is missing, this cast throws outside any try, so
        // neither builder runs.
        val body = remoteMessage.data.get("body") as String
        // A plain substring test picks the builder, so any body that mentions ItemCode anywhere is
        // handed to the XML path.
        if (body.contains("ItemCode")) {
            showNotification(remoteMessage)
        } else {
            showTextNotification(remoteMessage)
        }
    }

    //Build Text Notification
    private fun showTextNotification(remoteMessage: RemoteMessage) {
        try {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android O onward. Creating the same id again on each
            // message leaves the existing channel's user-visible settings unchanged, so repeating
            // it is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel("VNC Notification", "VNC", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }
            // Each of these four keys must be present. A missing one makes its cast throw, the
            // outer catch logs it, and no notification is shown.
            var docEntry = remoteMessage.data.get("docentry") as String
            var dbId = remoteMessage.data.get("dbid") as String
            var templateName = remoteMessage.data.get("templatename") as String
            var refId = remoteMessage.data.get("refid") as String
            // Concatenating with "" turns a missing "message" into the text "null" instead of an
            // exception.
            var msg = "" + remoteMessage.data.get("message")

            var intent = Intent(applicationContext, HomeActivity::class.java)
            intent.putExtra("docentry", docEntry)
            intent.putExtra("dbid", dbId)
            intent.putExtra("templatename", templateName)
            intent.putExtra("message", msg)
            intent.putExtra("refid", refId)
            // The empty item and category extras give this intent the same keys as the one built
            // in showNotification.
            intent.putExtra("itemCode", "")
            intent.putExtra("CategoryId", "")
            // CLEAR_TASK combined with NEW_TASK discards any activities already in the app's task,
            // so a tap starts HomeActivity fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val pendingIntent: PendingIntent
            // The notification's own id is the request code, so each notification keeps its own
            // extras. Below S, FLAG_ONE_SHOT lets the intent fire only once.
            val notificationId = System.currentTimeMillis().toInt()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(
                    applicationContext, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                pendingIntent = PendingIntent.getActivity(
                    applicationContext, notificationId,
                    intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            var mBuilder: NotificationCompat.Builder
            // From O onward the channel id must match the one created above, or the notification
            // is not shown. The title carries the message, the content text stays empty, and the
            // big-text style repeats the message as the expanded title.
            mBuilder = NotificationCompat.Builder(applicationContext, "VNC Notification")
                .setSmallIcon(R.drawable.notification_ic)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        applicationContext.resources,
                        R.mipmap.ic_launcher1
                    )
                )
                .setContentTitle(msg)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(msg))
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText("")
                .setContentIntent(pendingIntent)

            // Posting under the time-based id adds a new notification for each message instead of
            // updating an earlier one.
            notificationManager.notify(notificationId, mBuilder.build())
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    //Build Image Notification
    private fun showNotification(remoteMessage: RemoteMessage) {
        try {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel =
                    NotificationChannel("VNC Notification", "VNC", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }
            val XMLData = remoteMessage.data.get("body") as String
            val result = XMLData.replace("\\\\u([0-9a-fA-F]+)".toRegex(), "&#x\$1;")
            println("XMLData: $result")
            var finalData: JSONObject? = null
            try {
                // A parse failure is only logged and leaves finalData null. The cast below then
                // throws, the outer catch handles it, and no notification appears.
                finalData = XML.toJSONObject(result)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            Log.e("finalData", finalData.toString())
            var json = finalData as JSONObject
            var docEntry = remoteMessage.data.get("docentry") as String
            var dbId = remoteMessage.data.get("dbid") as String
            var templateName = remoteMessage.data.get("templatename") as String
            var refId = remoteMessage.data.get("refid") as String
            var msg = ""
            var itemCode = ""
            var categoryId = ""
            var bmp: Bitmap? = null
            if (XMLData.contains("ItemCode")) {
                // Message, ItemCode, Picture and CategoryId are read as top-level keys of the
                // converted object, so they must be top-level elements of the body. A missing key
                // makes get throw and ends the method in the outer catch.
                msg = json.get("Message") as String
                // The XML converter turns all-digit text into numbers. An ItemCode of 1001
                // therefore arrives as the Int 1001, the String cast fails, and the catch stores
                // "1001".
                try {
                    itemCode = json.get("ItemCode") as String
                } catch (e: Exception) {
                    e.printStackTrace()
                    itemCode = (json.get("ItemCode") as Int).toString()
                }
                var picture = json.get("Picture") as String
                // An all-digit CategoryId also arrives as a number.
                categoryId = json.get("CategoryId").toString()
                try {
                    // The picture is downloaded synchronously on the thread running this method. A
                    // bad URL or network error leaves bmp null, and the notification is still
                    // posted.
                    val url = URL(picture)
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                msg = "" + remoteMessage.data.get("message")
            }

            var intent = Intent(applicationContext, HomeActivity::class.java)
            intent.putExtra("docentry", docEntry)
            intent.putExtra("dbid", dbId)
            intent.putExtra("templatename", templateName)
            intent.putExtra("message", msg)
            intent.putExtra("refid", refId)
            intent.putExtra("itemCode", itemCode)
            intent.putExtra("CategoryId", categoryId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val pendingIntent: PendingIntent
            val notificationId = System.currentTimeMillis().toInt()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(
                    applicationContext, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                pendingIntent = PendingIntent.getActivity(
                    applicationContext, notificationId,
                    intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            var mBuilder: NotificationCompat.Builder
            // A builder keeps only one style, so the BigPictureStyle set after the BigTextStyle is
            // the one the expanded notification uses, showing the downloaded picture.
            mBuilder = NotificationCompat.Builder(applicationContext, "VNC Notification")
                .setSmallIcon(R.drawable.notification_ic)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        applicationContext.resources,
                        R.mipmap.ic_launcher1
                    )
                )
                .setContentTitle(msg)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(msg))
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bmp))
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText("")
                .setContentIntent(pendingIntent)

            notificationManager.notify(notificationId, mBuilder.build())
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    //Firebase token refresh
    override fun onNewToken(firebasetoken: String) {
        super.onNewToken(firebasetoken)
        // The token must be saved before the upload, because updateFirebaseToken reads it back
        // from preferences instead of taking this parameter.
        appPreferenceManager.firebaseToken = firebasetoken

        // An empty saved email skips the upload and leaves only the stored token.
        if (appPreferenceManager.userEmail.length > 0)
            updateFirebaseToken()
    }

    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This avoids repeating the maker when the model already starts with it. Manufacturer
        // "acme" with model "acme one" gives "Acme One", while model "X1" gives "Acme X1". The
        // check is case-sensitive, so model "Acme X1" gives "Acme Acme X1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    // Upper-cases the first letter of each whitespace-separated word
    fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true
        val phrase = StringBuilder()
        for (c in arr) {
            // Only the first letter after whitespace is raised, and non-letters do not clear the
            // flag. So "3d view" becomes "3D View", and later letters keep their case.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase.append(c)
            }
        }
        return phrase.toString()
    }

    //Get App version
    fun getAppVersion(): String? {
        var version: String
        try {
            // Reads the versionName of this app's own package; if the package is not found, an
            // empty string is returned instead.
            val packageInfo = baseContext
                .packageManager
                .getPackageInfo(baseContext.packageName, 0)
            version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            version = ""
        }

        return version
    }

    /**
     * The suppression covers the Disposable returned by subscribe, which is not kept, so the
     * request cannot be cancelled and simply runs to completion.
     */
    @SuppressLint("CheckResult")
    private fun updateFirebaseToken() {
        try {
            // The request runs on a new thread and delivers on the main thread. Both subscribe
            // handlers are empty, so success and failure are ignored alike, and the try catches
            // only errors thrown while building the call. toString turns a null version or name
            // into "null".
            ApiServiceCall.updateDeviceToken(
                appPreferenceManager.userEmail,
                appPreferenceManager.firebaseToken,
                getAppVersion().toString(),
                getDeviceName().toString(),
                webApiService
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
