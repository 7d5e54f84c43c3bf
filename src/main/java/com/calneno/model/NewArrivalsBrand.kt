package com.calneno.model

/**
 * Not a data class, so equality is by reference only.
 */
class NewArrivalsBrand(var Category: String, var DBID: String, var GroupCode: String, var GroupName: String, var ImageUrl: String, var NewArrival: String)
