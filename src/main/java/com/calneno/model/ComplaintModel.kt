package com.calneno.model

/**
 * Every field starts as an empty string and is assigned after construction.
 */
class ComplaintModel {
    var CustomerCode = ""
    var CustomerName = ""
    var Subject = ""
    var Origin = ""
    var Problemtyp = ""
    var AttFileName = ""
    var ItemCode = ""
    var ItemName = ""
    var ProblemDesc = ""
    var DocNum = ""
    var DocType = ""
    var DocEntry = ""
    var Action = ""
    var CntctType = ""
    var Status = ""
    var Resovled = ""
    var Resolvedtype = ""
    var DBID = ""
}
