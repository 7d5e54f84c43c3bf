package com.calneno.model

import java.util.ArrayList

/**
 * All fields but result code and message are nullable, the customer list included.
 */
data class DealerLoginModel (
        val ResultCode: Int,
        val ResultMsg: String,
        val gstin: String?,
        val UserName: String?,
        val CustomerName: String?,
        val Customer:ArrayList<CustomerData>?)
