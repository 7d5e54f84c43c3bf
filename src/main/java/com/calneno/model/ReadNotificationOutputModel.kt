/*
 * Wraps a nullable CommonResponseModel in the POSTSMSNotificationResult field.
 */
package com.calneno.model

class ReadNotificationOutputModel (var POSTSMSNotificationResult: CommonResponseModel? )
