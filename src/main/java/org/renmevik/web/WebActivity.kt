/*
 * Shows the URL from the launching intent's data in a full-screen WebView. The intent's "title"
 * extra, if present, becomes the activity title. The page may use JavaScript, DOM storage and
 * zoom, and file access is allowed. File-scheme pages are not allowed to reach other files or
 * origins. Load errors and HTTP errors are only logged, so the page stays as the WebView shows it.
 * Both the system back action and the action bar Up button close the activity.
 */
package org.renmevik.web

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import org.renmevik.portal.R

class WebActivity : AppCompatActivity() {
    companion object {
        /**
         * This is the key for the intent extra, not the title text; callers put the title under
         * this key.
         */
        val title = "title"
        val TAG = "WebActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val titleString = intent.getStringExtra(WebActivity.title)
        if (titleString != null)
            // Without the extra, the activity keeps the label it already has.
            this.title = titleString
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true
        // Wide viewport with overview mode lets desktop-width pages fit the screen width when they
        // first load.
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                Log.e(TAG, "onReceivedError: ${error}")
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                Log.e(TAG, "onReceivedHttpError: ${errorResponse}")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        val uri = intent.data
        findViewById<WebView>(R.id.webView).loadUrl(uri.toString())

        // This callback is always enabled, so back closes the activity instead of going back
        // through the WebView's page history.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Up button in action bar clicked; go back
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item);
        }
    }
}
