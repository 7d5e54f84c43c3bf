/*
 * Result of posting a sales document: database id, document entry and number, posted data, and a
 * numeric result code with message.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable so instances can go through Java serialization; DBID has no key
 * override, so its field name is its key.
 */
data class SalesResult(
        var DBID: String,
        @SerializedName("DocEntry") var docEntry: String,
        @SerializedName("DocNum") var docNum: String,
        @SerializedName("PostedData") var postedData: String,
        @SerializedName("ResultCode") var resultCode: Int,
        @SerializedName("ResultMsg") var resultMsg: String
) : Serializable
