package com.calneno.model

import java.io.Serializable

/**
 * As a Serializable data class, equality and copy cover all four Strings.
 */
data class CategoriesModel(var Category : String, var CategoryId : String, var DBID : String, var ImageUrl : String) : Serializable
