// Stand-in for the estimator's hint spinner adapter (missing from the sources): the hint is added last
// and selected with setSelection(getCount()), so getCount() leaves it out of the drop-down.
package com.calneno.adapter

import android.content.Context
import android.widget.ArrayAdapter

class CustomSpinnerAdapter(context: Context, layout: Int) : ArrayAdapter<String>(context, layout) {

    override fun getCount(): Int = super.getCount() - 1
}
