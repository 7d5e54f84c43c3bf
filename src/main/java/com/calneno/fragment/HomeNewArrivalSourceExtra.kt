/*
 * Sets the Intent's "from" extra to "new_arrival" each time it is invoked.
 */
package com.calneno.fragment

import android.content.Intent

internal object HomeNewArrivalSourceExtra : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("from", "new_arrival")
    }
}
