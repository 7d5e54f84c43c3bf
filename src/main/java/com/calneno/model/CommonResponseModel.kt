package com.calneno.model

/**
 * This is not a data class, so equals, hashCode and toString keep identity-based defaults.
 */
class CommonResponseModel (var ResultCode:Int,var ResultMsg:String){
}
