/*
 * Fetches a bulletin list from a web API and publishes it through bulletins. It owns a private
 * Volley queue with no cache, started at construction and stopped in onCleared. getBulletins
 * builds the GET URL with the type and the auth key from Utils, strips the XML wrapper around the
 * JSON body, parses it with Gson and posts resultList. Network and parse failures are only logged,
 * so the previous value stays.
 */
package org.renmevik.bulletin

import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.renmevik.model.Bulletin
import org.renmevik.model.OfficialWebResponse
import org.renmevik.utils.Utils

class BulletinListViewModel : ViewModel() {

    companion object {
        private const val TAG = "BulletinListViewModel"
    }

    /**
     * With NoCache every request goes to the network.
     */
    private val requestQueue = RequestQueue(
        NoCache(), BasicNetwork(HurlStack())
    )

    /**
     * Starts as an empty list, which the list screen's observer ignores.
     */
    var bulletins = MutableLiveData<List<Bulletin>>(mutableListOf())

    private val gson: Gson = GsonBuilder().create()

    init {
        // A queue built by its constructor dispatches nothing until started.
        this.requestQueue.start()
    }

    override fun onCleared() {
        // Stops the queue's dispatcher threads so they do not outlive the view model.
        requestQueue.stop()
    }

    fun getBulletins(type: String) {
        // The keyword parameter is always sent empty.
        val url = Uri.Builder()
            .scheme("https")
            .authority("portal-api.example")
            .path("OfficialWebSite_API/v2.asmx/GetBulletinList")
            .appendQueryParameter("language", "zh-TW")
            .appendQueryParameter("newsType", type)
            .appendQueryParameter("comid", "53241485")
            .appendQueryParameter("keyword", "")
            .appendQueryParameter("authKey", Utils.getOfficialWebApiAuthKey())
            .build().toString()

        // Volley delivers this on the main thread, which is why value can be set directly below.
        val listener = Response.Listener<String> { response ->
            var jsonStr = response

            // The JSON payload arrives wrapped in an XML <string> element; strip the wrapper.
            jsonStr =
                """<\?xml version="1.0" encoding="utf-8"\?>\s+<string xmlns="http://portal-api.example/">""".toRegex()
                    .replace(jsonStr, "")
            // The closing tag is removed separately, since the regex only matches the opening
            // declaration and element.
            jsonStr = jsonStr.replace("</string>", "")

            // If the wrapper differs from the expected text, e.g. another namespace, the body no
            // longer looks like a JSON object. The response is then dropped silently.
            if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
                try {
                    // The TypeToken keeps the generic argument, so Gson builds Bulletin elements
                    // instead of plain maps.
                    val itemType =
                        object : TypeToken<OfficialWebResponse<Bulletin>>() {}.type
                    val bulletinsResponse: OfficialWebResponse<Bulletin> = gson.fromJson(jsonStr, itemType)
                    this.bulletins.value = bulletinsResponse.resultList
                } catch (e: Exception) {
                    // Malformed JSON is logged here, and bulletins keeps its previous value.
                    Log.e(TAG, "getBulletins", e)
                }
            }
        }

        val errorListener = Response.ErrorListener { error ->
            Log.e(TAG, "error", error)
        }

        val bulletinRequest = object : StringRequest(Request.Method.GET, url, listener, errorListener) {}
        // Allows a 10000 ms timeout with zero retries and no backoff, so one slow response fails
        // at once.
        bulletinRequest.retryPolicy = DefaultRetryPolicy(10000, 0, 0f)
        requestQueue.add(bulletinRequest)
    }

}
