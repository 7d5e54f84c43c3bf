/*
 * Maps ResultCode and ResultMsg from JSON into strings that start out empty.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class AttachModel {
    @SerializedName("ResultCode") var resultCode: String = ""
    @SerializedName("ResultMsg") var resultMsg: String = ""
}
