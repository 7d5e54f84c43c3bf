/*
 * Describes one complaint category read from JSON. toString yields only name, so any string
 * conversion shows it.
 */
package com.calneno.model

import com.google.gson.annotations.SerializedName

class NatureOfComplaint(var Description: String, @SerializedName("Name") var name: String, @SerializedName("ProblemType") var problemType: String) {

    override fun toString(): String {
        return name
    }

}
