package com.calneno.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import com.calneno.R
import com.calneno.activity.HomeActivity
import com.calneno.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_web_view.*

/**
 * The drawer's web pages: sets HomeActivity's toolbar title from the "title" argument and loads the
 * "url" argument in a WebView.
 */
class WebViewFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (baseActivity as HomeActivity).setToolbarTitle(arguments?.getString("title") ?: "")
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString("url") ?: "")
    }
}
