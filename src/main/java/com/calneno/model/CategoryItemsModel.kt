package com.calneno.model

import java.util.ArrayList

/**
 * ResultCode is an Int here but a String in AttachModel.
 */
class CategoryItemsModel(var ResultCode : Int,var ResultMsg : String,var ItemGroups : ArrayList<CategoryItems>)
