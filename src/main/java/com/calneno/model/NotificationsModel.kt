/*
 * Gson-mapped record of one notification entry, pairing the response's result code and message
 * with a document reference, template name, value and view status.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class NotificationsModel(
    @SerializedName("ResultCode") var resultCode: Int,
    @SerializedName("ResultMsg") var resultMsg: String,
    var DBID: String,
    @SerializedName("DocEntry") var docEntry: String,
    @SerializedName("RefID") var refID: String,
    @SerializedName("TemplateName") var templateName: String,
    @SerializedName("Value") var value: String,
    @SerializedName("ViewStatus") var viewStatus: String
    ) {

}
