package com.calneno.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseFragment

/** The drawer's About us page: shows the about_us_text string. */
class AboutUsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (baseActivity as HomeActivity).setToolbarTitle(getString(R.string.drawer_about_us))
    }
}
