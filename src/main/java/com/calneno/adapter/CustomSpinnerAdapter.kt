package com.calneno.adapter

import android.content.Context
import android.widget.ArrayAdapter

/**
 * A spinner adapter with a hint: the hint is added last and selected with setSelection(getCount()), so
 * getCount() leaves it out of the drop-down.
 */
class CustomSpinnerAdapter(context: Context, layout: Int) : ArrayAdapter<String>(context, layout) {

    override fun getCount(): Int = super.getCount() - 1
}
