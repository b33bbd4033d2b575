/*
 * Holds the portal home screen's data as LiveData and fills it through two paths: Volley requests
 * on one queue shared by every instance, and coroutine calls to CGMHService. getHomePageBulletins
 * strips an XML envelope from the bulletin response, parses the JSON with Gson and routes the list
 * to news or events by type code. getUserInfo sends an employee lookup with a bearer token and
 * publishes either the JSON object or an exception. checkUpdate and getSelfCheckAndAuditWebFlowUrl
 * run service calls on the IO dispatcher and hand results to the Main dispatcher, and the latter
 * depends on user info already stored in PrefUtil.
 */
package org.renmevik.portal

import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.NoCache
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.renmevik.model.Bulletin
import org.renmevik.model.CheckUpdate
import org.renmevik.model.OfficialWebResponse
import org.renmevik.services.CGMHService
import org.renmevik.utils.PrefUtil
import org.renmevik.utils.Utils
import org.json.JSONObject

class MainViewModel : ViewModel() {

    val cgmhService = CGMHService()

    /**
     * Both lists start empty rather than null, so observers get a usable value before any request
     * finishes.
     */
    var news: MutableLiveData<List<Bulletin>> = MutableLiveData(ArrayList())
    var events: MutableLiveData<List<Bulletin>> = MutableLiveData(ArrayList())

    var checkUpdate: MutableLiveData<CheckUpdate> = MutableLiveData()
    var cgmhUserInfo: MutableLiveData<JSONObject> = MutableLiveData()
    var cgmhUserInfoError: MutableLiveData<Exception> = MutableLiveData()
    /**
     * Receives failures from getSelfCheckAndAuditWebFlowUrl only.
     */
    var error = MutableLiveData<Exception>()

    val gson: Gson = GsonBuilder().create()

    init {
        // The queue lives in the companion object, so each new instance calls start on the same
        // queue.
        requestQueue.start()
    }

    /**
     * Type should be NewsTypeNews or NewsTypeEvents; any other code still sends the request, but
     * the listener drops the parsed result.
     */
    fun getHomePageBulletins(type: String) {
        val url = Uri.Builder()
            .scheme("https")
            .authority("app.portal.example")
            .path("OfficialWebSite_API/v2.asmx/GetHomePageBulletinList")
            .appendQueryParameter("language", "zh-TW")
            .appendQueryParameter("newsType", type)
            .appendQueryParameter("comid", "COMPANY_ID")
            .appendQueryParameter("authKey", Utils.getOfficialWebApiAuthKey())
            .build()
            .toString()

        val listener = Response.Listener<String> { response ->
            // The JSON payload arrives wrapped in an XML <string> element
            var jsonStr = response.replace("<\\?xml version=\"1.0\" encoding=\"utf-8\"\\?>\\s+<string xmlns=\"http://app.portal.example/\">".toRegex(), "")
            jsonStr = jsonStr.replace("</string>", "")

            // If anything other than a bare JSON object remains, the response is ignored and both
            // lists keep their previous values.
            if (!(jsonStr.startsWith("{") && jsonStr.endsWith("}"))) {
                return@Listener
            }

            try {
                // The TypeToken keeps the Bulletin type argument, so Gson builds Bulletin objects
                // for resultList instead of generic maps.
                val responseType = object : TypeToken<OfficialWebResponse<Bulletin>>() {}.type
                val response = gson.fromJson(jsonStr, responseType) as OfficialWebResponse<Bulletin>
                if (type == NewsTypeNews) {
                    // A missing resultList becomes an empty list, which clears what observers
                    // show.
                    news.value = response.resultList ?: emptyList()
                }
                else if (type == NewsTypeEvents) {
                    events.value = response.resultList ?: emptyList()
                }
            } catch (e: Exception) {
                Log.e(TAG, "getHomePageBulletins", e)
            }
        }

        // Network failures are only logged, so the LiveData keeps its last list.
        val errorListener = Response.ErrorListener { error ->
            Log.e(TAG, "error", error)
        }

        val request = object : StringRequest(
            Method.GET,
            url,
            listener,
            errorListener
        ) {
        }
        // Ten second timeout, no retries, and a zero backoff multiplier.
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 0.0f)
        requestQueue.add(request)
    }

    fun getUserInfo(accessToken: String, accountName: String) {
        // Both checks run before any network call and report through cgmhUserInfoError instead of
        // throwing.
        if (accessToken.isEmpty()) {
            cgmhUserInfoError.value = IllegalStateException("null or empty access token")
            return
        }

        if (accountName.isEmpty()) {
            cgmhUserInfoError.value = IllegalStateException("null or empty account")
            return
        }

        val url = Uri.Builder()
            .scheme("https")
            .authority("webapp.portal.example")
            .path("adfs/api/Employee")
            .appendQueryParameter("HISAccount", accountName)
            .build()
            .toString()

        val listener = Response.Listener<JSONObject> { response ->
            if (response != null && response.has("IDNO")) {
                // A reply with IDNO still counts as a failure when Status is "N" in any case; for
                // example, Message "not found" for account "abc" yields the error "not found abc".
                if (response.has("Status") && response.getString("Status").equals("N", ignoreCase = true)) {
                    val errorMsg = response.getString("Message") + " " + accountName
                    cgmhUserInfoError.value = Exception(errorMsg)
                    return@Listener
                }
                cgmhUserInfo.value = response
            }
            else {
                cgmhUserInfoError.value = IllegalStateException("Invalid User Info")
            }
        }

        val errorListener = Response.ErrorListener { error ->
            Log.e(TAG, "getUserInfo() error", error)
            // VolleyError is an Exception, so it is published as it is.
            cgmhUserInfoError.value = error
        }

        val request = object : JsonObjectRequest(Method.GET, url, null, listener, errorListener) {
            // Returns a new map, so only the Authorization header is sent from this override.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = mutableMapOf<String, String>()
                headers["Authorization"] = "Bearer $accessToken"
                return headers
            }
        }
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 0.0f)
        requestQueue.add(request)
    }

    fun checkUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = cgmhService.checkUpdate()
                // The LiveData is set on Main because its value setter needs the main thread;
                // failures are only logged.
                viewModelScope.launch(Dispatchers.Main) {
                    checkUpdate.value = response
                }
            } catch (e: Throwable) {
                Log.e(TAG, "checkUpdate error", e)
            }
        }
    }

    suspend fun getSelfCheckAndAuditWebFlowUrl(): String? {
        var locID: String? = null
        var idno: String? = null
        // getString throws when a key is missing; the catch leaves the ID null, which leads to the
        // error branch below.
        PrefUtil.cgmhUserInfo?.let {
            try {
                locID = it.getString("LocID")
                idno = it.getString("IDNO")
            } catch (e: Exception) {
                Log.e("Coordinator", "error to get locID or idno form userInfo", e)
            }
        }

        if (idno.isNullOrEmpty() || locID.isNullOrEmpty()) {
            error.value = IllegalStateException("無法取得使用者IDNO, 請重新登入")
            return null
        }

        // Bridges the launched job to the caller: it resumes with the service result on Main, or
        // with null after posting an error, using postValue because the catch runs on IO.
        return suspendCoroutine { cont ->
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val result = cgmhService.getSelfCheckAndAuditWebFlowUrl(idno!!, locID!!)
                    viewModelScope.launch(Dispatchers.Main) {
                        cont.resume(result)
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "getSelfCheckAndAuditWebFlowUrl error", e)
                    error.postValue(IllegalStateException("API Error ${e.message}"))
                    cont.resume(null)
                }
            }
        }
    }

    companion object {
        /**
         * NoCache means every request goes to the network.
         */
        private val requestQueue: RequestQueue = RequestQueue(
            NoCache(),
            BasicNetwork(HurlStack())
        )
        /**
         * Sent as the newsType parameter and compared again in the listener to pick the target
         * list.
         */
        const val NewsTypeNews = "A"
        const val NewsTypeEvents = "B"

        const val TAG = "MainViewModel"
    }
}
