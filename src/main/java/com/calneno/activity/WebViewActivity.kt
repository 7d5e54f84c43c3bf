package com.calneno.activity

import android.os.Bundle
import android.webkit.WebViewClient
import com.calneno.R
import com.calneno.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * A web page screen: the toolbar is titled with the "title" extra and a WebView loads the "url" extra
 * with JavaScript on; the back arrow finishes.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("title")
        toolbar.setNavigationOnClickListener { finish() }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
