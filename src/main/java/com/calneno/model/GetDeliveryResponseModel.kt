/*
 * Holds a result code and message with the day count, kept as a string under NoOfDays.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class GetDeliveryResponseModel (
    @SerializedName("ResultCode") var resultCode: Int,
    @SerializedName("ResultMsg") var resultMsg: String,
    @SerializedName("NoOfDays") var noOfDays: String

)
