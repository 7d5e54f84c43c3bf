/*
 * Sets the Intent's "from" extra to "great_deals" each time it is invoked.
 */
package com.calneno.fragment

import android.content.Intent

internal object HomeGreatDealsSourceExtra : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("from", "great_deals")
    }
}
