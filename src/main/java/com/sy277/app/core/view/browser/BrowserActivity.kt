/*
 * Builds a layout in code with the title above a WebView, asks the agreement endpoint for the page
 * of the intent's type, and fills in the title and loads the HTML when the answer arrives on the
 * main thread.
 */
package com.sy277.app.core.view.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sy277.app.AppBuildConfig
import com.sy277.app.core.net.Api

/** Shows one of the server's agreement pages in a WebView, under its title. */
class BrowserActivity : AppCompatActivity() {
    lateinit var titleView: TextView
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setPadding takes pixels, so this is 30 px above and below, not 30 dp.
        titleView = TextView(this).apply { gravity = Gravity.CENTER; textSize = 18f; setPadding(0, 30, 0, 30) }
        webView = WebView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        })
        // A missing TYPE extra sends type=0, and a failed request is only toasted, which leaves
        // the page empty.
        Api.request<AgreementVo>("agreement", "type" to intent.getIntExtra(TYPE, 0)) {
            titleView.text = it.title
            // Because API_URL is the base, relative links and resources in the HTML resolve
            // against the server.
            webView.loadDataWithBaseURL(AppBuildConfig.API_URL, it.html, "text/html", "utf-8", null)
        }
    }

    class AgreementVo(val title: String?, val html: String)

    companion object {
        private const val TYPE = "type"

        /** type: 1 privacy policy, 2 user agreement, 4 third-party SDK list. */
        @JvmStatic
        fun toService(activity: Activity, type: Int) {
            activity.startActivity(Intent(activity, BrowserActivity::class.java).putExtra(TYPE, type))
        }
    }
}
