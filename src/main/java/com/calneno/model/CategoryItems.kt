package com.calneno.model

/**
 * NewArrival is held as a String, not a Boolean; all six fields are non-null.
 */
class CategoryItems(var Category : String, var DBID : String, var GroupCode : String, var GroupName : String, var ImageUrl : String, var NewArrival : String)
