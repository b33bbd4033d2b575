/*
 * Fetches a single bulletin by id from a web service and publishes it through the bulletin
 * LiveData. The ViewModel owns its own Volley queue, which is started in init and stopped in
 * onCleared, so requests work only between those two points. getBulletin builds a GET URL, strips
 * the XML envelope from the reply, parses the remaining JSON with Gson, and stores the first
 * result. Volley delivers the listeners on the main thread, so setting bulletin.value there is
 * allowed. Any failure is only logged, and observers then see no change.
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

class BulletinViewModel : ViewModel() {
    /**
     * NoCache sends every request to the network, and the queue dispatches nothing until start()
     * runs in init.
     */
    private val requestQueue = RequestQueue(NoCache(), BasicNetwork(HurlStack()))
    var bulletin = MutableLiveData<Bulletin>()
    private val gson: Gson = GsonBuilder().create()

    init {
        requestQueue.start()
    }

    override fun onCleared() {
        // Ending the queue's dispatcher threads here pairs with start() in init, so the threads do
        // not outlive the ViewModel.
        requestQueue.stop()
    }

    fun getBulletin(bulletinId: String) {
        // Uri.Builder encodes each query value, so getBulletin("42") yields a query beginning
        // language=zh-TW&bulletinId=42.
        val url = Uri.Builder()
            .scheme("https")
            .authority("app.hospital.example")
            .path("OfficialWebSite_API/v2.asmx/GetBulletin")
            .appendQueryParameter("language", "zh-TW")
            .appendQueryParameter("bulletinId", bulletinId)
            .appendQueryParameter("comid", "YOUR_COM_ID")
            .appendQueryParameter("authKey", Utils.getOfficialWebApiAuthKey())
            .build()
            .toString()

        val listener: Response.Listener<String> = Response.Listener { response ->
            // The service wraps its JSON payload in an XML <string> element
            var jsonStr = response.replace(
                Regex("<\\?xml version=\"1.0\" encoding=\"utf-8\"\\?>\\s+<string xmlns=\"http://app.hospital.example/\">"),
                ""
            )
            // Once the header and opening tag are gone, dropping the closing tag should leave bare
            // JSON such as {...}.
            jsonStr = jsonStr.replace("</string>", "")
            // A body of any other shape, such as an empty body or an error page, is ignored
            // without a log entry.
            if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
                try {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson fills
                    // resultList with Bulletin objects rather than maps.
                    val dataType = object : TypeToken<OfficialWebResponse<Bulletin>>() {}.type
                    val bulletinsResponse: OfficialWebResponse<Bulletin> =
                        gson.fromJson(jsonStr, dataType)
                    // An empty resultList leaves the previous bulletin value in place.
                    bulletinsResponse.resultList.firstOrNull()?.let { bulletinData ->
                        bulletin.value = bulletinData
                    }
                } catch (e: Exception) {
                    // Malformed JSON lands here and is only logged.
                    Log.e("BulletinListViewModel", "getBulletins", e)
                }
            }
        }
        // Timeouts and HTTP errors are only logged, and bulletin keeps its last value.
        val errorListener: Response.ErrorListener = Response.ErrorListener { error ->
            Log.e("BulletinListViewModel", "error", error)
        }

        val stringReq: StringRequest = object : StringRequest(
            Request.Method.GET, url,
            listener, errorListener
        ) {}
        // This gives a 10 s timeout, zero retries and a zero backoff multiplier, so each request
        // gets exactly one attempt.
        stringReq.retryPolicy = DefaultRetryPolicy(10 * 1000, 0, 0f)
        requestQueue.add(stringReq)
    }
}
