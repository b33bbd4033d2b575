/*
 * Opens the temperature report login page in a WebView for users without employee data, with
 * JavaScript, DOM storage and database support enabled and no user data or headers passed.
 */
package org.renmevik.temperature

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import org.renmevik.portal.R

class TemperatureWebActivity4NonEmploy : AppCompatActivity() {
    companion object {
        private const val url = "https://webapp.hospital.example/temperature/home/ulogin"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        setTitle(R.string.item_temperature_report)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true
        // The empty client keeps page navigation inside this WebView rather than an external
        // browser.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {}
        findViewById<WebView>(R.id.webView).loadUrl(url)

    }
}
