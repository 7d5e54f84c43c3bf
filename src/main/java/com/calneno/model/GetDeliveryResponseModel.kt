package com.calneno.model

/**
 * NoOfDays is held as a string, so parse it before doing arithmetic.
 */
class GetDeliveryResponseModel (
    var ResultCode: Int,
    var ResultMsg: String,
    var NoOfDays: String

)
