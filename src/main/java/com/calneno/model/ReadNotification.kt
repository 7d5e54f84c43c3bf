/*
 * Carries user, database, document, reference and template strings plus read and delete status for
 * one notification.
 */
package com.calneno.model

class ReadNotification (var username:String,var dbid:String,var docentry:String,var refid:String,var templatename:String,var ReadStatus:String,var DeleteStatus:String)
