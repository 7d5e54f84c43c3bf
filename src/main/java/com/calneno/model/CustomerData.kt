package com.calneno.model

data class CustomerData(
    val CustomerName: String,
    val CustomerCode: String,
    val DBID: String,
    val E_Mail: String?
) {
    /**
     * Shows only the e-mail, or an empty string when it is null.
     */
    override fun toString(): String {
        return (E_Mail) ?: ""
    }
}
