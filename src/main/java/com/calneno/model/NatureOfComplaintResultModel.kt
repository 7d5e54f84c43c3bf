package com.calneno.model

import java.util.ArrayList

/**
 * Not a data class, so equals compares references rather than ResultCode, ResultMsg or SItems.
 */
class NatureOfComplaintResultModel(var ResultCode: Int, var ResultMsg: String, var SItems: ArrayList<NatureOfComplaint>)
