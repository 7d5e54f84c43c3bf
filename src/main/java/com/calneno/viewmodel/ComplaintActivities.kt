/*
 * Holds one activity entry of a complaint as eight mutable, non-null String fields behind
 * Java-style getter and setter pairs. The fields are private, so the get and set methods are the
 * only access. Every value, including the creation date, stays a raw String with no parsing or
 * validation. Complaints keeps a list of these for each complaint.
 */
package com.calneno.viewmodel

class ComplaintActivities(
    private var Action: String,
    private var Closed: String,
    private var CreateDate: String,
    private var DocNum: String,
    private var DocType: String,
    private var DocEntry: String,
    private var Notes: String,
    private var cntctType: String


) {
    fun getAction(): String {
        return Action
    }

    fun setAction(action: String) {
        Action = action
    }

    fun getClosed(): String {
        return Closed
    }

    fun setClosed(closed: String) {
        Closed = closed
    }

    fun getCreateDate(): String {
        return CreateDate
    }

    fun setCreateDate(createDate: String) {
        CreateDate = createDate
    }

    fun getDocNum(): String {
        return DocNum
    }

    fun setDocNum(docNum: String) {
        DocNum = docNum
    }

    fun getDocType(): String {
        return DocType
    }

    fun setDocType(docType: String) {
        DocType = docType
    }

    fun getDocEntry(): String {
        return DocEntry
    }

    fun setDocEntry(docEntry: String) {
        DocEntry = docEntry
    }

    fun getNotes(): String {
        return Notes
    }

    fun setNotes(notes: String) {
        Notes = notes
    }

    fun getCntctType(): String {
        return cntctType
    }

    /**
     * this. is needed because the parameter shadows the field of the same name.
     */
    fun setCntctType(cntctType: String) {
        this.cntctType = cntctType
    }


}
