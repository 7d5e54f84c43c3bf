/*
 * Pairs a sub-category label with a flag marking the main category.
 */
package com.calneno.model

class SubCategoriesTabModel {
    var subCategory: String = ""
    var isMainCategory: Boolean = false
}
