/*
 * Holds one complaint as a mutable record whose properties map to capitalized JSON keys through
 * Gson names. Every field defaults to an empty string, so an unset value is written as empty text
 * rather than null.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class ComplaintModel {
    @SerializedName("CustomerCode") var customerCode = ""
    @SerializedName("CustomerName") var customerName = ""
    @SerializedName("Subject") var subject = ""
    @SerializedName("Origin") var origin = ""
    @SerializedName("Problemtyp") var problemtyp = ""
    @SerializedName("AttFileName") var attFileName = ""
    @SerializedName("ItemCode") var itemCode = ""
    @SerializedName("ItemName") var itemName = ""
    @SerializedName("ProblemDesc") var problemDesc = ""
    @SerializedName("DocNum") var docNum = ""
    @SerializedName("DocType") var docType = ""
    @SerializedName("DocEntry") var docEntry = ""
    @SerializedName("Action") var action = ""
    @SerializedName("CntctType") var cntctType = ""
    @SerializedName("Status") var status = ""
    @SerializedName("Resovled") var resovled = ""
    @SerializedName("Resolvedtype") var resolvedtype = ""
    /**
     * Has no annotation, so Gson keys this property by its own name, DBID.
     */
    var DBID = ""
}
