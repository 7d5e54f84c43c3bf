package com.calneno.model

import java.util.ArrayList

/**
 * Pairs a result code and message with the customer's address list.
 */
class CustomerAddressModel (
    var ResultCode: Int,
    var ResultMsg: String,
    var LAddresses: ArrayList<AddressModel>

)
