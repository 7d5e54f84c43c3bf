package com.calneno.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.ArrayList

/**
 * Computes the 11-character app hash that an SMS must end with for the SMS Retriever to deliver it.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    /**
     * One hash per signing certificate of this package.
     */
    @Suppress("DEPRECATION")
    fun getAppSignatures(): ArrayList<String> {
        val appCodes = ArrayList<String>()
        val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        for (signature in signatures.orEmpty()) {
            appCodes.add(hash(packageName, signature.toCharsString()))
        }
        return appCodes
    }

    // Base64 of the first 9 bytes of SHA-256 over "packageName signature", cut to 11 characters.
    private fun hash(packageName: String, signature: String): String {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
        val hashSignature = messageDigest.digest().copyOfRange(0, 9)
        return Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
    }
}
