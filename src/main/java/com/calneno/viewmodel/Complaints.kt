/*
 * Models one complaint record as String fields for identifiers, status, customer, problem type,
 * remark and subject. It also holds two lists: the complaint's activities and its Solutions. All
 * fields are private and non-null and are reached through Java-style get and set pairs.
 * ComplaintsListModel carries a list of these, and ComplaintsViewModel delivers that model to
 * observers. Dates and codes are kept as raw Strings without parsing.
 */
package com.calneno.viewmodel

class Complaints(

    private var Activitys: ArrayList<ComplaintActivities>,
    private var CallID: String,
    private var CallStatus: String,
    private var CreateDate: String,
    private var CustomerCode: String,
    private var CustomerName: String,
    private var DBID: String,
    private var DocNum: String,
    private var ProblemTypeCode: String,
    private var ProblemTypeName: String,
    private var Remark: String,
    private var Solution: ArrayList<Solutions>,
    private var Subject: String

) {

    /**
     * Returns the stored ArrayList itself, not a copy, so adding or removing through the result
     * changes this complaint.
     */
    fun getActivitys(): ArrayList<ComplaintActivities> {
        return Activitys
    }

    /**
     * Replaces the list reference and keeps the caller's list, so later changes to that list show
     * through here.
     */
    fun setActivitys(activitys: ArrayList<ComplaintActivities>) {
        Activitys = activitys
    }

    fun getCallID(): String {
        return CallID
    }

    fun setCallID(callID: String) {
        CallID = callID
    }

    fun getCallStatus(): String {
        return CallStatus
    }

    fun setCallStatus(callStatus: String) {
        CallStatus = callStatus
    }

    fun getCreateDate(): String {
        return CreateDate
    }

    fun setCreateDate(createDate: String) {
        CreateDate = createDate
    }

    fun getCustomerCode(): String {
        return CustomerCode
    }

    fun setCustomerCode(customerCode: String) {
        CustomerCode = customerCode
    }

    fun getCustomerName(): String {
        return CustomerName
    }

    fun setCustomerName(customerName: String) {
        CustomerName = customerName
    }

    fun getDBID(): String {
        return DBID
    }

    /**
     * The parameter shares the field's name, so this. is needed to assign the field rather than
     * the parameter.
     */
    fun setDBID(DBID: String) {
        this.DBID = DBID
    }

    fun getDocNum(): String {
        return DocNum
    }

    fun setDocNum(docNum: String) {
        DocNum = docNum
    }

    fun getProblemTypeCode(): String {
        return ProblemTypeCode
    }

    fun setProblemTypeCode(problemTypeCode: String) {
        ProblemTypeCode = problemTypeCode
    }

    fun getProblemTypeName(): String {
        return ProblemTypeName
    }

    fun setProblemTypeName(problemTypeName: String) {
        ProblemTypeName = problemTypeName
    }

    fun getRemark(): String {
        return Remark
    }

    fun setRemark(remark: String) {
        Remark = remark
    }

    fun getSolution(): ArrayList<Solutions> {
        return Solution
    }

    fun setSolution(solution: ArrayList<Solutions>) {
        Solution = solution
    }

    fun getSubject(): String {
        return Subject
    }

    fun setSubject(subject: String) {
        Subject = subject
    }
}
