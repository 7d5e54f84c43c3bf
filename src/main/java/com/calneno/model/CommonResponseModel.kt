/*
 * Gson target for responses that carry only ResultCode and ResultMsg.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class CommonResponseModel (@SerializedName("ResultCode") var resultCode:Int,@SerializedName("ResultMsg") var resultMsg:String){
}
