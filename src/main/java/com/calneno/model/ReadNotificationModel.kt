/*
 * Wraps exactly one ReadNotification in a field named sms.
 */
package com.calneno.model

class ReadNotificationModel (var sms:ReadNotification)
