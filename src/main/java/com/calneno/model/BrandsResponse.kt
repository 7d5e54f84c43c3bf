/*
 * Gson maps ResultMsg and ResultCode through their annotations, while BrandList binds by its own
 * field name.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.util.LinkedList

class BrandsResponse {
  @SerializedName("ResultMsg") var resultMsg:String =""
  @SerializedName("ResultCode") var resultCode:String =""
  var BrandList:LinkedList<BrandsList> = LinkedList()
}
