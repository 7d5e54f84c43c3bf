package com.calneno.model

/**
 * ResultCode is an Int here, while OffersModel keeps it as a String.
 */
class NotificationsModel(
    var ResultCode: Int,
    var ResultMsg: String,
    var DBID: String,
    var DocEntry: String,
    var RefID: String,
    var TemplateName: String,
    var Value: String,
    var ViewStatus: String
    ) {

}
