/*
 * Describes one category by name, id, DBID and image URL, and is Serializable for Java
 * serialization.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoriesModel(var Category : String, @SerializedName("CategoryId") var categoryId : String, var DBID : String, @SerializedName("ImageUrl") var imageUrl : String) : Serializable
