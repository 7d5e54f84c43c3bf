package com.calneno.model

import java.io.Serializable

/**
 * Serializable, so any field type added later must also be serializable.
 */
data class SalesResult(
        var DBID: String,
        var DocEntry: String,
        var DocNum: String,
        var PostedData: String,
        var ResultCode: Int,
        var ResultMsg: String
) : Serializable
