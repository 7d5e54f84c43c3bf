/*
 * Intent configurer that leaves the Intent unchanged, for launches that need no extras.
 */
package com.calneno.fragment

import android.content.Intent

internal object HomeEmptyLaunchExtra : (Intent) -> Unit {
    override fun invoke(intent: Intent) = Unit
}
