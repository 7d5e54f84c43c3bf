/*
 * Adds nothing, and reuses ComplaintsViewModel's accessComplaints and everything it inherits.
 */
package com.calneno.viewmodel

import android.app.Application

class ComplaintDetailViewModel (application: Application): ComplaintsViewModel(application){
}
