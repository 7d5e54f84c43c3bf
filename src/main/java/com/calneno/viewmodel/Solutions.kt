/*
 * Holds a cause, description and subject as mutable strings set from the constructor.
 */
package com.calneno.viewmodel

class Solutions(Cause: String, Description: String, Subject: String) {
    var cause:String
    var description:String
    var subject:String

    init {
        this.cause=Cause
        this.description=Description
        this.subject=Subject
    }
}
