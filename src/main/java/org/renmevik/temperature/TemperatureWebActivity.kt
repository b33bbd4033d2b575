/*
 * Opens the temperature report web page in a WebView for a logged-in user, taking IDNO and
 * HISAccount from the JSON "user_info" extra. IDNO is put both into the URL query and into a
 * request header, and HISAccount into a second header, before the page is loaded with those
 * headers. JavaScript, DOM storage and database support are enabled first.
 */
package org.renmevik.temperature

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import org.renmevik.portal.R
import org.json.JSONObject

class TemperatureWebActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "TemperatureWebActivity"
    }
    var userInfo : JSONObject? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        setTitle(R.string.item_temperature_report)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true

        val extraHeader = mutableMapOf<String, String>()
        // {idno} is a placeholder replaced below; if no IDNO is available the literal placeholder
        // stays in the loaded URL.
        var url = "https://webapp.hospital.example/temperature/Temp/TempXApp?idno={idno}"
        val userInfoStr = intent.getStringExtra("user_info")
        userInfoStr?.let {
            try{ userInfo = JSONObject(userInfoStr) } catch (ex : Exception) { Log.e(TAG, "parse user info", ex) }
        }
        userInfo?.let {
            val idno = userInfo?.getString("IDNO")
            idno?.let { string ->
                extraHeader["cgmh-idno"] = string
                url = url.replace("{idno}", string)
            }
        }
        userInfo?.let {
            userInfo?.getString("HISAccount")?.let { string ->
                extraHeader["cgmh-hisaccount"] = string
            }
        }

        // An empty WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {}
        Log.d(TAG, "loadURL $url")
        // The extra headers apply to this initial load only.
        findViewById<WebView>(R.id.webView).loadUrl(url, extraHeader)
    }
}
