package com.calneno.model

/**
 * Both fields default to empty strings, so an unset result reads empty, never null.
 */
class AttachModel {
    var ResultCode: String = ""
    var ResultMsg: String = ""
}
