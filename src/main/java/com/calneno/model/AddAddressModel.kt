/*
 * Pairs a name with an id, and is Serializable for Java serialization.
 */
package com.calneno.model

import java.io.Serializable

data class AddAddressModel(var name : String, var id : String) : Serializable
