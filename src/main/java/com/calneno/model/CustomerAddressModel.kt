/*
 * Wraps a result code and message around a list of AddressModel entries keyed as LAddresses.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CustomerAddressModel (
    @SerializedName("ResultCode") var resultCode: Int,
    @SerializedName("ResultMsg") var resultMsg: String,
    var LAddresses: ArrayList<AddressModel>

)
