package com.calneno.model

class NatureOfComplaint(var Description: String, var Name: String, var ProblemType: String) {

    /**
     * Wherever this object is rendered through toString, only Name appears.
     */
    override fun toString(): String {
        return Name
    }

}
