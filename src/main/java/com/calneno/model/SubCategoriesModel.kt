/*
 * Holds one sub-category name, as listed in ProductSubCategoriesModel's LU_SubCategory.
 */
package com.calneno.model

class SubCategoriesModel (var U_SubCategory:String)
