/*
 * Wraps each API call as a JSON POST built by one public method and sent through post. post queues
 * the request on PortalService's Volley queue and blocks on a RequestFuture. It turns HTTP errors
 * and non-"Y" replies into Exceptions. The public methods then read either result or resultList
 * from the reply, using Gson for typed objects.
 */
package org.renmevik.services

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.renmevik.model.CheckUpdate
import org.renmevik.model.Footprint
import org.renmevik.model.Meeting

/**
 * Blocking calls to the CGMHService API; call them off the main thread (e.g. Dispatchers.IO).
 * Each reply is {"isSuccess":"Y"|"N","message":…,"result":…,"resultList":[…]}; "N" or an HTTP
 * error throws an Exception carrying the server's message.
 */
class CGMHService {

    /**
     * One Gson instance is shared by every parse.
     */
    private val gson = Gson()

    /**
     * getJSONObject throws if the reply has no result object.
     */
    fun checkUpdate(): CheckUpdate =
        gson.fromJson(post("CheckUpdate", JSONObject().put("platform", "Android")).getJSONObject("result").toString(), CheckUpdate::class.java)

    /**
     * optString gives an empty string when result is missing, which ifEmpty turns into null.
     */
    fun getSelfCheckAndAuditWebFlowUrl(idno: String, locID: String): String? =
        post("SelfCheckAndAuditWebFlowUrl", JSONObject().put("idno", idno).put("locID", locID)).optString("result").ifEmpty { null }

    /** The server's reply text, also when it refuses the code. */
    fun postCheckIn(idno: String, codeId: String): String =
        post("CheckIn", JSONObject().put("idno", idno).put("codeId", codeId), false).optString("message")

    fun queryFootPrint(idno: String, dateStart: Date, dateEnd: Date): List<Footprint> {
        // A new formatter is made per call, so concurrent calls share none, since SimpleDateFormat
        // is not thread-safe. Locale.US keeps the digits ASCII in the year/month/day text.
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        val body = JSONObject().put("idno", idno).put("dateStart", format.format(dateStart)).put("dateEnd", format.format(dateEnd))
        return list(post("QueryFootPrint", body), object : TypeToken<List<Footprint>>() {})
    }

    /**
     * getString throws if the reply carries no result.
     */
    fun createMeeting(idNo: String, title: String, DateTime: String): String =
        post("CreateMeeting", JSONObject().put("idno", idNo).put("title", title).put("dateTime", DateTime)).getString("result")

    fun queryMeetingList(idno: String): List<Meeting> =
        list(post("QueryMeetingList", JSONObject().put("idno", idno)), object : TypeToken<List<Meeting>>() {})

    /**
     * The reply is dropped; only post's success check matters here.
     */
    fun cancelMeeting(id: String) {
        post("CancelMeeting", JSONObject().put("id", id))
    }

    /**
     * The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds Footprint
     * or Meeting objects rather than maps.
     */
    private fun <T> list(response: JSONObject, type: TypeToken<List<T>>): List<T> =
        gson.fromJson(response.getJSONArray("resultList").toString(), type.type)

    private fun post(api: String, body: JSONObject, checkSuccess: Boolean = true): JSONObject {
        // The future serves as both success listener and error listener, so either outcome
        // completes it.
        val future = RequestFuture.newFuture<JSONObject>()
        val request = JsonObjectRequest(Request.Method.POST, "$BASE_URL$api", body, future, future)
        // One attempt with a 10 s timeout, like the app's other APIs.
        request.retryPolicy = DefaultRetryPolicy(10000, 0, 0f)
        PortalService.requestQueue.add(request)
        val response = try {
            // The 15 s wait outlasts the 10 s request timeout, so Volley's own timeout normally
            // arrives as an ExecutionException. A TimeoutException or InterruptedException from
            // get is not caught and goes to the caller.
            future.get(15, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            val error = e.cause as? VolleyError
            val data = error?.networkResponse?.data
            // A body that is not JSON gives null here instead of throwing.
            val message = data?.let { runCatching { JSONObject(String(it)).optString("message") }.getOrNull() }
            // The server's message wins when it is non-empty, then Volley's message, then the
            // exception text. For example, a 500 reply whose body is {"message":"X"} throws
            // Exception("X").
            throw Exception(message.takeUnless { it.isNullOrEmpty() } ?: error?.message ?: e.toString(), e)
        }
        // Any isSuccess other than exactly "Y", a missing one included, throws, even when the
        // message is empty. postCheckIn skips this check.
        if (checkSuccess && response.optString("isSuccess") != "Y") {
            throw Exception(response.optString("message"))
        }
        return response
    }

    companion object {
        private const val BASE_URL = "https://webapp.portal.example/CGMHService/api/"
    }
}
