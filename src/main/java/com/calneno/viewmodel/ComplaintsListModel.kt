/*
 * Wraps a complaints list response: a numeric result code, a result message and the list of
 * Complaints, each behind a getter and setter. getSItems hands back the stored list itself.
 */
package com.calneno.viewmodel

class ComplaintsListModel(
    private var ResultCode: Int,
    private var ResultMsg: String,
    private var SItems: ArrayList<Complaints>
) {

    fun getResultCode(): Int {
        return ResultCode
    }

    fun setResultCode(resultCode: Int) {
        ResultCode = resultCode
    }

    fun getResultMsg(): String {
        return ResultMsg
    }

    fun setResultMsg(resultMsg: String) {
        ResultMsg = resultMsg
    }

    fun getSItems(): ArrayList<Complaints> {
        return SItems
    }

    fun setSItems(SItems: ArrayList<Complaints>) {
        this.SItems = SItems
    }


}
